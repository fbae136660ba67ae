// Stand-in for the phone in a hand run: starts the local server and the app under Robolectric, prints
// what the screen shows and reads a finger's commands from stdin (see `help`). Run by the README command.
// Each process of the app runs in a sandbox of its own (a new run of Host, with its own classes, so a new
// Application and fresh statics); the server, the phone's storage and its notifications outlast it.
package stubs.host

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.maggio.library.notifications.RichiePushFirebaseMessagingService
import fi.selbenix.maggio.library.ui.LaunchActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Result
import org.junit.runner.RunWith
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context as JsContext
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import org.robolectric.shadows.ShadowWebView
import stubs.server.LocalServer
import java.io.File
import java.net.URI
import java.net.URL
import kotlin.system.exitProcess

@RunWith(Host.AppProcess::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp", shadows = [Device.SdCardSlot::class])
class Host {
    /** An activity on the back stack, the one that started it and the intent it was started with. */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    /** A process of the app's own, from its first run, in a sandbox (class loader) of its own. */
    class AppProcess(testClass: Class<*>) : RobolectricTestRunner(testClass, defaultInjector().build())

    private val stack = ArrayList<Screen>()
    // The app's process starts (the phone creates the Application) when the app is first needed.
    private val process = lazy { Device.startApp() }
    private val app by process
    private var toasts = 0

    @Test
    fun run() {
        // View animations run in the host's drawing pass (settle), as on a phone, which also ends
        // them through the view (onAnimationEnd), rather than in Robolectric's own stepping.
        ShadowView.setUseRealViewAnimations(true)
        // The first run launches the app; a later one waits for a command that starts it.
        var line = if (Device.keepStorage()) "" else "launch"
        while (true) {
            val (command, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            try {
                when (command) {
                    "launch" -> start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity::class.java))
                    "", "screen" -> {}
                    "tap" -> tap(arg)
                    "type" -> textField().run { requestFocus(); editableText.replace(maxOf(selectionStart, 0), maxOf(selectionEnd, 0), arg) }
                    "enter" -> textField().run { onEditorAction((imeOptions and EditorInfo.IME_MASK_ACTION).takeIf { it != 0 } ?: EditorInfo.IME_ACTION_DONE) }
                    "swipe" -> swipe(arg)
                    "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: stack.last().activity.onBackPressed()
                    "link" -> start(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setClass(app, LaunchActivity::class.java))
                    "push" -> push(arg)
                    "notification" -> openNotification()
                    "sdcard" -> if (sdCard(mapOf("insert" to true, "remove" to false)[arg] ?: throw IllegalArgumentException("sdcard remove or insert"))) return endProcess("the SD card held the app's data")
                    "close" -> if (process.isInitialized()) return endProcess("swiped away from the recent apps")
                    "quit" -> break
                    else -> println("commands: launch | screen | tap ID-or-TEXT | type TEXT | enter | swipe left/right/up/down | back | link URL | push key=value ... | notification | sdcard remove/insert | close | quit")
                }
                if (process.isInitialized()) {
                    settle()
                    printScreen()
                }
            } catch (e: Exception) {
                // The app's own faults are shown, not hidden; the host goes on.
                println("! ${e.stackTraceToString().lines().take(8).joinToString("\n")}")
            }
            print("> ")
            line = readLine()?.trim() ?: break
        }
    }

    /**
     * Puts the SD card in or takes it out; returns whether it was taken out from under the app's
     * data, which ends the app's process, as on a phone.
     */
    private fun sdCard(inserted: Boolean): Boolean = Device.sdCard(inserted) && process.isInitialized()

    /** Ends the app's process; its latest notification stays for the next. */
    private fun endProcess(reason: String) {
        // On a phone every posted notification outlives the app's process; here only the latest
        // one's content intent is kept, and openNotification later starts it with startActivity
        // rather than sending its PendingIntent.
        notifications().lastOrNull()?.let { System.setProperty(NOTIFICATION, shadowOf(it.contentIntent).savedIntent.toUri(Intent.URI_INTENT_SCHEME)) }
        Device.endProcess()
        println("($reason: the app's process ends)")
    }

    private fun start(intent: Intent, caller: Activity? = null) {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<out Activity>
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.activity.finish() }
        close()
        stack.lastOrNull()?.takeIf { it.resumed }?.let { it.controller.pause().stop(); it.resumed = false }
        stack += Screen(Robolectric.buildActivity(cls, intent).setup(), caller, intent)
    }

    /** Ends the finished activities (a stopped one is not resumed again), handing their results back. */
    private fun close() {
        for (screen in stack.filter { it.activity.isFinishing }) {
            if (screen.resumed) screen.controller.pause().stop()
            screen.controller.destroy()
            stack.remove(screen)
            screen.caller?.takeIf { !it.isFinishing }?.let { caller ->
                val result = shadowOf(screen.activity)
                runCatching { shadowOf(caller).receiveResult(screen.intent, result.resultCode, result.resultIntent) }
            }
        }
    }

    /** Starts what the app started, closes what it finished, and runs the looper until the screen holds still. */
    private fun settle() {
        var last = ""
        var stableSince = System.currentTimeMillis()
        Device.idleUntil(30_000) {
            follow()
            // A drawing pass, which Robolectric doesn't run: pagers and lists finish their animated
            // scrolls, and view animations run and end, timed by the window's drawing time.
            for (root in roots()) {
                tree(root).forEach(View::computeScroll)
                drawingTime.setLong(attachInfo.get(root) ?: continue, SystemClock.uptimeMillis())
                root.draw(Canvas(Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)))
            }
            val now = describe()
            if (now != last) stableSince = System.currentTimeMillis()
            last = now
            System.currentTimeMillis() - stableSince > 1500
        }
    }

    private val attachInfo = View::class.java.getDeclaredField("mAttachInfo").apply { isAccessible = true }
    private val drawingTime = Class.forName("android.view.View\$AttachInfo").getDeclaredField("mDrawingTime").apply { isAccessible = true }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component == null) println("(an intent for another app: $intent)") else start(intent, stack.lastOrNull()?.activity)
        }
        close()
        stack.lastOrNull()?.takeIf { !it.resumed }?.let { it.controller.start().resume(); it.resumed = true }
    }

    /** The top window first: the shown dialog, then the top activity. */
    private fun roots(): List<View> =
        ShadowDialog.getShownDialogs().filter(Dialog::isShowing).map { it.window!!.decorView }.reversed() +
            listOfNotNull(stack.lastOrNull()?.activity?.window?.decorView)

    /**
     * Robolectric leaves web views unplaced (0x0 at 0,0): a pager's page shows when it is the current
     * one, and any other web view where its parent shows, or where its parent has no size (sized by
     * the web view alone) but is otherwise shown.
     */
    private fun visible(view: View): Boolean {
        if (!view.isShown) return false
        val parent = view.parent as? View
        if (parent is ViewPager) return pagePosition.getInt(view.layoutParams) == parent.currentItem && visible(parent)
        if (view is WebView) return parent!!.run { width == 0 || height == 0 || getGlobalVisibleRect(Rect()) }
        return view.getGlobalVisibleRect(Rect()) || view is ViewGroup && (view.width == 0 || view.height == 0) && tree(view).any { it is WebView }
    }

    private val pagePosition = ViewPager.LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }

    private fun describe(): String = buildString {
        stack.lastOrNull()?.let { append("[${it.activity.javaClass.simpleName}]\n") }
        for (root in roots()) describe(root, 0, this)
    }

    private fun describe(view: View, depth: Int, out: StringBuilder) {
        if (!visible(view)) return
        val label = listOfNotNull(
            idName(view)?.let { "#$it" },
            (view as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }?.let { "\"${it.replace("\n", " ")}\"" },
            (view as? WebView)?.let { "web ${shadowOf(it).lastLoadedUrl ?: ""}".trim() },
            (view as? ImageView)?.drawable?.let { "(image)" },
        ).joinToString(" ")
        if (label.isNotEmpty()) out.append("  ".repeat(depth)).append(label).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), if (label.isEmpty()) depth else depth + 1, out)
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun printScreen() {
        print(describe())
        // A web view's page is read as its text, as a reader would see it.
        for (web in webViews()) {
            val html = loaded(web)?.second ?: continue
            val text = html.replace(Regex("(?s)<(script|style)[^>]*>.*?</\\1>"), " ").replace(Regex("<[^>]+>"), " ")
                .replace(Regex("\\s+"), " ").trim()
            println("  page: ${text.take(600)}")
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
    }

    private fun webViews() = roots().flatMap { all(it) }.filterIsInstance<WebView>()

    /** The page a web view shows: its address and HTML. */
    private fun loaded(web: WebView): Pair<String?, String>? {
        val shadow = shadowOf(web)
        shadow.lastLoadedUrl?.takeIf { it.startsWith("http") || it.startsWith("file:") }?.let { url -> runCatching { URL(url).readText() }.getOrNull()?.let { return url to it } }
        return shadow.lastLoadDataWithBaseURL?.let { it.baseUrl to it.data } ?: shadow.lastLoadData?.let { null to it.data }
    }

    private fun tree(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { tree(g.getChildAt(it)) } } ?: emptyList())

    private fun all(view: View): List<View> =
        if (!visible(view)) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    /** Taps the first shown view with this id name, or else this text (whole, then a part), as a finger would. */
    private fun tap(target: String) {
        val views = roots().flatMap { all(it) }
        val view = views.firstOrNull { idName(it) == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.toString() == target }
            ?: views.firstOrNull { (it as? TextView)?.text?.contains(target, ignoreCase = true) == true }
            ?: return tapInPage(target)
        var v: View? = view
        while (v != null) {
            val parent = v.parent as? View
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            // A switch or check box with no listener of its own toggles itself.
            if (v.hasOnClickListeners() || v is CompoundButton) {
                // A finger's tap goes through touch handling and onTouch listeners first; here a
                // view with a click listener only gets performClick.
                v.performClick()
                return
            }
            v = parent
        }
        // No click listener: a touch at its middle, for views that read touches themselves.
        val rect = Rect().also { view.getGlobalVisibleRect(it) }
        touch(view.rootView, rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterX(), rect.exactCenterY())
    }

    /** The focused text field, else the first shown one. */
    private fun textField(): EditText = roots().firstNotNullOfOrNull { it.findFocus() as? EditText }
        ?: roots().flatMap { all(it) }.filterIsInstance<EditText>().firstOrNull() ?: throw IllegalStateException("no text field shown")

    private val pages = HashMap<WebView, Page>()

    /** Taps the element of a shown page with this text, alt or value (whole, then a part), as a web view passes on a finger's tap. */
    private fun tapInPage(target: String) {
        val shown = webViews().mapNotNull { web -> loaded(web)?.let { (address, html) -> pages[web]?.takeIf { it.html == html } ?: Page(web, address, html).also { pages[web] = it } } }
        for (whole in listOf(true, false)) for (page in shown) {
            val element = page.find(target, whole) ?: continue
            page.click(element)?.let { follow(page.web, it) }
            return
        }
        throw IllegalArgumentException("nothing shown named $target")
    }

    /** A link as a web view hands it over: to its WebViewClient, and loaded when that doesn't take it. */
    private fun follow(web: WebView, url: String) {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        if (shadowOf(web).webViewClient?.shouldOverrideUrlLoading(web, request) != true) web.loadUrl(url)
    }

    /**
     * A page's elements, from a light parse of its HTML, and its scripts, run in Rhino with the app's
     * JavaScript interfaces of the web view bound under their names. Only what the pages' scripts call
     * is there: `window`, and `document.querySelector(All)` and `getElementById` with simple selectors
     * (tag, #id, .class, :checked) over elements that carry their attributes, `tagName`, `textContent`
     * and `checked`.
     */
    private class Page(val web: WebView, val address: String?, val html: String) {
        class Element(val tag: String, val attrs: Map<String, String>, val parent: Element?) {
            val text = StringBuilder()
            lateinit var js: Scriptable
            val ancestors get() = generateSequence(this) { it.parent }
            val label get() = listOfNotNull(text.toString().replace(Regex("\\s+"), " ").trim(), attrs["alt"], attrs["value"])
        }

        val elements = ArrayList<Element>()
        val scope: ScriptableObject

        init {
            val scripts = ArrayList<Pair<String?, String>>()
            val open = ArrayList<Element>()
            val token = Regex("(?s)<!--.*?-->|<(script|style)\\b([^>]*)>(.*?)</\\1\\s*>|<(/?)([a-zA-Z][\\w-]*)([^>]*)>|([^<]+)")
            for (m in token.findAll(html)) {
                val (special, specialAttrs, body, end, tag, attrs, text) = m.destructured
                when {
                    special == "script" -> scripts += attributes(specialAttrs)["src"] to body
                    // A browser decodes every named and numeric entity; here only the six entities
                    // in decode are turned back.
                    text.isNotEmpty() -> open.forEach { it.text.append(decode(text)) }
                    end.isNotEmpty() -> open.indexOfLast { it.tag == tag.lowercase() }.takeIf { it >= 0 }?.let { open.subList(it, open.size).clear() }
                    tag.isNotEmpty() -> {
                        // Each opening tag adds a space to the text of every open element, so
                        // textContent reads "<b>a</b>b" as " ab" where a browser gives "ab";
                        // script and style bodies never reach it, though a browser's textContent
                        // includes them.
                        open.forEach { it.text.append(' ') }
                        val element = Element(tag.lowercase(), attributes(attrs), open.lastOrNull()).also { elements += it }
                        if (element.tag !in voidTags && !attrs.endsWith("/")) open += element
                    }
                }
            }
            val cx = enter()
            try {
                scope = cx.initStandardObjects()
                for (element in elements) element.js = cx.newObject(scope).also { js ->
                    element.attrs.forEach { (name, value) -> ScriptableObject.putProperty(js, name, value) }
                    ScriptableObject.putProperty(js, "tagName", element.tag.uppercase())
                    ScriptableObject.putProperty(js, "textContent", element.text.toString())
                    ScriptableObject.putProperty(js, "checked", "checked" in element.attrs)
                }
                val document = cx.newObject(scope)
                ScriptableObject.putProperty(document, "querySelectorAll", function { cx.newArray(scope, select(it).map(Element::js).toTypedArray<Any>()) })
                ScriptableObject.putProperty(document, "querySelector", function { select(it).firstOrNull()?.js })
                ScriptableObject.putProperty(document, "getElementById", function { id -> elements.firstOrNull { it.attrs["id"] == id }?.js })
                ScriptableObject.putProperty(scope, "document", document)
                ScriptableObject.putProperty(scope, "window", scope)
                @Suppress("UNCHECKED_CAST")
                val interfaces = javascriptInterfaces.get(shadowOf(web)) as Map<String, Any>
                interfaces.forEach { (name, bridge) -> ScriptableObject.putProperty(scope, name, JsContext.javaToJS(bridge, scope)) }
                // A browser runs inline scripts while it parses, before later elements exist; here
                // every script runs after the whole page is parsed, so getElementById finds
                // elements that come after the script.
                for ((src, body) in scripts) run(src ?: "script") {
                    cx.evaluateString(scope, src?.let { URL(address?.let(::URL), it).readText() } ?: body, src ?: "script", 1, null)
                }
            } finally {
                JsContext.exit()
            }
        }

        /** The innermost shown element whose text, alt or value is the target (or holds it). */
        fun find(target: String, whole: Boolean): Element? {
            val matching = elements.filter { e ->
                e.ancestors.none { it.tag == "head" } && e.label.any { if (whole) it == target else it.contains(target, ignoreCase = true) }
            }
            return matching.firstOrNull { e -> matching.none { it !== e && e in it.ancestors } }
        }

        /**
         * Clicks the element: a label clicks its control, a check box toggles (and its onchange runs),
         * the onclick scripts run from the element out, and a submit button runs its form's onsubmit.
         * Returns the address of the link it is in, resolved against the page's.
         */
        fun click(tapped: Element): String? {
            val element = if (tapped.tag != "label") tapped
                else tapped.attrs["for"]?.let { id -> elements.firstOrNull { it.attrs["id"] == id } } ?: elements.firstOrNull { tapped in it.ancestors && it.tag == "input" } ?: tapped
            val type = element.attrs["type"]
            val cx = enter()
            try {
                if (element.tag == "input" && type == "checkbox") ScriptableObject.putProperty(element.js, "checked", ScriptableObject.getProperty(element.js, "checked") != true)
                element.ancestors.forEach { e -> e.attrs["onclick"]?.let { handle(cx, e, it) } }
                if (element.tag == "input" && type == "checkbox") element.attrs["onchange"]?.let { handle(cx, element, it) }
                if (element.tag == "button" && type in listOf(null, "submit") || element.tag == "input" && type == "submit") {
                    // Only the onsubmit handler runs; unlike a browser, the form is never sent to
                    // its action afterwards.
                    element.ancestors.firstOrNull { it.tag == "form" }?.let { form -> form.attrs["onsubmit"]?.let { handle(cx, form, it) } }
                }
            } finally {
                JsContext.exit()
            }
            // The link is returned even when a handler cancelled the click, which a browser would
            // not follow.
            val href = element.ancestors.firstNotNullOfOrNull { it.attrs["href"]?.takeIf { _ -> it.tag == "a" } } ?: return null
            return address?.let { runCatching { URI(it).resolve(href).toString() }.getOrNull() } ?: href
        }

        private fun handle(cx: JsContext, element: Element, script: String) = run(script) {
            // A browser hands the handler an Event object; here it gets no argument, so event is
            // undefined, and a false return value is ignored.
            cx.compileFunction(scope, "function (event) {\n$script\n}", "handler", 1, null).call(cx, scope, element.js, arrayOf())
        }

        /** A page's script error (or a script that can't be fetched) is printed, as a web view logs it, and the page goes on. */
        private fun run(name: String, script: () -> Unit) = try {
            script()
        } catch (e: Exception) {
            println("page script error in $name: ${e.message}")
        }

        private fun select(selectors: String) = elements.filter { e ->
            selectors.split(",").any { selector ->
                val (tag, parts, checked) = Regex("\\s*(\\w*)((?:[#.][\\w-]+)*)(:checked)?\\s*").matchEntire(selector)?.destructured ?: return@any false
                (tag.isEmpty() || tag.equals(e.tag, ignoreCase = true)) && (checked.isEmpty() || ScriptableObject.getProperty(e.js, "checked") == true) &&
                    Regex("([#.])([\\w-]+)").findAll(parts).all { p ->
                        val (kind, name) = p.destructured
                        if (kind == "#") e.attrs["id"] == name else name in e.attrs["class"].orEmpty().split(" ")
                    }
            }
        }

        private fun function(body: (String) -> Any?) = object : BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
            override fun call(cx: JsContext, scope: Scriptable, thisObj: Scriptable?, args: Array<Any?>): Any? =
                body(args.firstOrNull()?.let(JsContext::toString).orEmpty())
        }

        companion object {
            private val voidTags = setOf("area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "source", "wbr")
            private val javascriptInterfaces = ShadowWebView::class.java.getDeclaredField("javascriptInterfaces").apply { isAccessible = true }

            private fun attributes(text: String) = Regex("([\\w:-]+)(?:\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?").findAll(text)
                .associate { m -> m.groupValues[1].lowercase() to decode(m.groupValues.drop(2).joinToString("")) }

            private fun decode(text: String) = text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&")

            // Rhino binds a context to the calling thread, so each run enters its own.
            private fun enter() = JsContext.enter().apply {
                optimizationLevel = -1
                languageVersion = JsContext.VERSION_ES6
                wrapFactory.isJavaPrimitiveWrap = false
            }
        }
    }

    private fun swipe(direction: String) {
        val root = stack.last().activity.window.decorView
        val (w, h) = root.width.toFloat() to root.height.toFloat()
        when (direction) {
            "left" -> touch(root, w * 0.8f, h / 2, w * 0.1f, h / 2)
            "right" -> touch(root, w * 0.2f, h / 2, w * 0.9f, h / 2)
            "up" -> touch(root, w / 2, h * 0.8f, w / 2, h * 0.2f)
            "down" -> touch(root, w / 2, h * 0.3f, w / 2, h * 0.9f)
            else -> throw IllegalArgumentException("swipe left, right, up or down")
        }
    }

    /** A finger's touch from one point to another: down, ten moves, up. */
    private fun touch(root: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        fun event(action: Int, i: Int, x: Float, y: Float) = MotionEvent.obtain(t, t + i * 16L, action, x, y, 0).let { e ->
            root.dispatchTouchEvent(e).also { e.recycle() }
        }
        event(MotionEvent.ACTION_DOWN, 0, x0, y0)
        for (i in 1..10) event(MotionEvent.ACTION_MOVE, i, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10)
        event(MotionEvent.ACTION_UP, 11, x1, y1)
    }

    /** Hands a push message (data pairs; title= and body= make its notification part) to the app's messaging service. */
    private fun push(pairs: String) {
        process.value // a message starts the app's process
        val bundle = Bundle()
        for (pair in pairs.split(" ").filter { "=" in it }) {
            val (key, value) = pair.split("=", limit = 2)
            bundle.putString(if (key == "title" || key == "body") "gcm.n.$key" else key, value)
        }
        // Firebase itself shows a message's notification part while the app is in the background;
        // here every message goes to onMessageReceived, whatever the app's state.
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        Device.idleUntil(2_000) { false }
        for (n in notifications()) println("notification: ${n.extras.getCharSequence("android.title")} | ${n.extras.getCharSequence("android.text")}")
    }

    private fun notifications() =
        if (process.isInitialized()) shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications else emptyList()

    /** Taps the latest notification. */
    private fun openNotification() {
        val notification = notifications().lastOrNull()
        if (notification != null) return notification.contentIntent.send()
        // One that an ended process of the app posted.
        val intent = System.getProperty(NOTIFICATION) ?: throw IllegalStateException("no notification")
        System.clearProperty(NOTIFICATION)
        app.startActivity(Intent.parseUri(intent, Intent.URI_INTENT_SCHEME))
    }

    companion object {
        private const val NOTIFICATION = "stubs.host.notification"

        /** Starts the server, then the app's processes, each after the last one ended, until one quits. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = LocalServer.start()
            var result: Result
            do {
                System.clearProperty(Device.PROCESS_ENDED)
                result = JUnitCore().run(Host::class.java)
                result.failures.forEach { println(it.trace) }
            } while (result.wasSuccessful() && System.getProperty(Device.PROCESS_ENDED) != null)
            server.stop()
            // The phone's storage, which each later process's temp directory names too, goes once.
            System.getProperty(Device.STORAGE)?.let { File(it).deleteRecursively() }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
