// Stand-in for the phone in a hand run: starts the local server and the app under Robolectric, prints
// what the screen shows and reads a finger's commands from stdin (see `help`). Run by the README command.
package stubs.host

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.maggio.library.notifications.RichiePushFirebaseMessagingService
import fi.selbenix.maggio.library.ui.LaunchActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.LocalServer
import java.net.URL
import kotlin.system.exitProcess

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w411dp-h891dp")
class Host {
    /** An activity on the back stack, the one that started it and the intent it was started with. */
    private class Screen(val controller: ActivityController<out Activity>, val caller: Activity?, val intent: Intent) {
        val activity: Activity get() = controller.get()
        var resumed = true
    }

    private val stack = ArrayList<Screen>()
    private val app by lazy { RuntimeEnvironment.getApplication() }
    private var toasts = 0

    @Test
    fun run() {
        val server = LocalServer.start()
        try {
            Device.startApp()
            var line = "launch"
            while (true) {
                val (command, arg) = line.split(" ", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                try {
                    when (command) {
                        "launch" -> start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity::class.java))
                        "", "screen" -> {}
                        "tap" -> tap(arg)
                        "swipe" -> swipe(arg)
                        "back" -> ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.onBackPressed() ?: stack.last().activity.onBackPressed()
                        "link" -> start(Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setClass(app, LaunchActivity::class.java))
                        "push" -> push(arg)
                        "notification" -> openNotification()
                        "quit" -> break
                        else -> println("commands: launch | screen | tap ID-or-TEXT | swipe left/right/up/down | back | link URL | push key=value ... | notification | quit")
                    }
                    settle()
                    printScreen()
                } catch (e: Exception) {
                    // The app's own faults are shown, not hidden; the host goes on.
                    println("! ${e.stackTraceToString().lines().take(8).joinToString("\n")}")
                }
                print("> ")
                line = readLine()?.trim() ?: break
            }
        } finally {
            server.stop()
        }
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
            // The scroll step of a drawing pass, which Robolectric doesn't run: pagers and lists
            // finish their animated scrolls.
            roots().forEach { tree(it).forEach(View::computeScroll) }
            val now = describe()
            if (now != last) stableSince = System.currentTimeMillis()
            last = now
            System.currentTimeMillis() - stableSince > 1500
        }
    }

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
     * one, and any other web view where its parent shows.
     */
    private fun visible(view: View): Boolean {
        if (!view.isShown) return false
        val parent = view.parent as? View
        if (parent is ViewPager) return pagePosition.getInt(view.layoutParams) == parent.currentItem && visible(parent)
        return (if (view is WebView) parent!! else view).getGlobalVisibleRect(Rect())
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
        ).joinToString(" ")
        if (label.isNotEmpty()) out.append("  ".repeat(depth)).append(label).append('\n')
        if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), if (label.isEmpty()) depth else depth + 1, out)
    }

    private fun idName(view: View): String? =
        if (view.id == View.NO_ID || view.id ushr 24 == 0) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    private fun printScreen() {
        print(describe())
        // A web view's page is read as its text, as a reader would see it.
        for (web in roots().flatMap { all(it) }.filterIsInstance<WebView>()) {
            val shadow = shadowOf(web)
            val html = shadow.lastLoadedUrl?.takeIf { it.startsWith("http") }?.let { runCatching { URL(it).readText() }.getOrNull() }
                ?: shadow.lastLoadDataWithBaseURL?.data ?: shadow.lastLoadData?.data ?: continue
            val text = html.replace(Regex("(?s)<(script|style)[^>]*>.*?</\\1>"), " ").replace(Regex("<[^>]+>"), " ")
                .replace(Regex("\\s+"), " ").trim()
            println("  page: ${text.take(600)}")
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("toast: ${ShadowToast.getTextOfLatestToast()}")
        }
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
            ?: throw IllegalArgumentException("nothing shown named $target")
        var v: View? = view
        while (v != null) {
            val parent = v.parent as? View
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            if (v.hasOnClickListeners()) {
                v.performClick()
                return
            }
            v = parent
        }
        // No click listener: a touch at its middle, for views that read touches themselves.
        val rect = Rect().also { view.getGlobalVisibleRect(it) }
        touch(view.rootView, rect.exactCenterX(), rect.exactCenterY(), rect.exactCenterX(), rect.exactCenterY())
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
        val bundle = Bundle()
        for (pair in pairs.split(" ").filter { "=" in it }) {
            val (key, value) = pair.split("=", limit = 2)
            bundle.putString(if (key == "title" || key == "body") "gcm.n.$key" else key, value)
        }
        Robolectric.buildService(RichiePushFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
        Device.idleUntil(2_000) { false }
        for (n in notifications()) println("notification: ${n.extras.getCharSequence("android.title")} | ${n.extras.getCharSequence("android.text")}")
    }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /** Taps the latest notification. */
    private fun openNotification() {
        val notification = notifications().lastOrNull() ?: throw IllegalStateException("no notification")
        notification.contentIntent.send()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(Host::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
