/*
 * Shows a list of article photos full-screen in a ViewPager, with an "n/total" counter and a close
 * button, and fades the toolbar and captions in and out on tap. newInstance packs the photos,
 * start index, article id, analytics attributes as a JSON string and the navigation source into
 * the arguments, and onCreate reads them back. The open and first photo-view events are sent only
 * on first creation. Each page change updates the counter, resets zoom and reports a swipe
 * direction. A back-stack listener reports the close event once the fragment has left the fragment
 * manager. The host activity must implement PhotoPathProvider, which resolves the file path for
 * each photo.
 */
package fi.selbenix.maggio.library.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.ctinsider.newsapp.R
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.gson.Gson
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.event.Gesture
import fi.selbenix.maggio.library.news.analytics.analyticsParametersFromArticle
import fi.selbenix.maggio.library.news.asset.PhotoPathProvider
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.ui.OrientationControlActivity
import uk.co.senab.photoview.PhotoView
import kotlin.math.max

@SuppressLint("SetTextI18n")
class PhotoGalleryFragment : Fragment() {
    companion object {
        const val GALLERY_KEY = "GALLERY_KEY"
        const val START_INDEX_KEY = "START_INDEX_KEY"
        const val CONTAINER_ARTICLE_UUID = "CONTAINER_ARTICLE_UUID"
        const val CONTAINER_ARTICLE_ATTRIBUTES = "CONTAINER_ARTICLE_ATTRIBUTES"
        const val NAVIGATION_SOURCE = "NAVIGATION_SOURCE"

        fun newInstance(
            gallery: ArrayList<NewsPhoto>,
            startIndex: Int,
            containerArticle: NewsArticle,
            section: String,
            navigationSource: String,
        ) = PhotoGalleryFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(GALLERY_KEY, ArrayList(gallery))
                // The index is only clamped from below, so -3 becomes 0; no upper bound is applied
                // here.
                putInt(START_INDEX_KEY, max(0, startIndex))
                putString(CONTAINER_ARTICLE_UUID, containerArticle.uuid().toString())
                // The attribute map gets an extra "Section" entry and is stored as a Gson JSON
                // string through putSerializable, since String is Serializable. articleAttributes
                // parses it back with Jackson.
                putSerializable(CONTAINER_ARTICLE_ATTRIBUTES, Gson().toJson(analyticsParametersFromArticle(containerArticle).toMutableMap().apply { put("Section", section) }))
                putString(NAVIGATION_SOURCE, navigationSource)
            }
        }
    }

    private lateinit var containerArticleId: String

    private var gallery: ArrayList<NewsPhoto>? = null
    private var startIndex: Int = 0

    private lateinit var toolbar: Toolbar
    private lateinit var titleTextView: TextView
    private lateinit var viewPager: ViewPager

    /**
     * Holds the last selected page so the next selection can tell swipe direction. onCreate sets
     * it to startIndex before any page event can fire.
     */
    private var previousIndex = -1
    /**
     * Either VISIBLE or GONE. The adapter's captionAlpha lambda reads it, so pages created after a
     * toggle get the same caption alpha as the pages already shown.
     */
    private var decorationVisibility = View.VISIBLE

    private var orientationControl: OrientationControlActivity? = null
    private lateinit var photoPathProvider: PhotoPathProvider
    private lateinit var navigationSource: String
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    /**
     * Parsed again on every access. It yields null when the argument is missing or is not a
     * String, and each analytics sender then returns without sending.
     */
    private val articleAttributes: Map<String, Any>?
        get() {
            val jsonString = arguments?.getSerializable(CONTAINER_ARTICLE_ATTRIBUTES) as? String ?: return null
            val mapper = ObjectMapper()
            @Suppress("UNCHECKED_CAST")
            return mapper.readValue(jsonString, HashMap::class.java) as? Map<String, Any>
        }

    /**
     * Pops the top back-stack entry and puts the host's orientation back to its default, undoing
     * enableFullOrientationSupport from onAttach.
     */
    private fun close() {
        activity?.supportFragmentManager?.popBackStack()
        // close() called from button click
        orientationControl?.setDefaultOrientationSupport()
    }

    private val currentPhoto: NewsPhoto?
        get() {
            val index = viewPager.currentItem
            // Guards an empty or null gallery, where the size falls back to 0, as well as an
            // out-of-range pager position.
            if (index < 0 || index >= (gallery?.size ?: 0)) return null
            return gallery?.get(index)
        }

    /**
     * Walks child views rather than pages, because the pager only holds the pages near the current
     * one; getChildAt returns null past those and the loop skips them. Any photo zoomed past scale
     * 1 gets an identity matrix, which resets it to the unzoomed display.
     */
    private fun resetZoom() {
        val gallery = gallery ?: return
        val size = gallery.size
        if (size > 0) {
            for (childIndex in 0 until size) {
                val childView = viewPager.getChildAt(childIndex) ?: continue
                val photoView = childView.findViewById<PhotoView>(R.id.m_gallery_photo)
                if (photoView.getScale() > 1) {
                    val matrix = Matrix()
                    photoView.setDisplayMatrix(matrix)
                }
            }
        }
    }

    private fun updateUI(position: Int) {
        val gallery = gallery ?: return
        // Position is zero-based, so page 0 of 5 shows "1/5".
        titleTextView.text = "${position + 1}/${gallery.size}"
        resetZoom()
    }

    /**
     * The listener runs on every back-stack change and calls the callback only once this fragment
     * is gone from manager.fragments. It then unregisters itself, so the callback runs once.
     */
    private fun onFragmentDismissed(callback: () -> Unit) {
        val manager = activity?.supportFragmentManager ?: return

        val listener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                if (!manager.fragments.contains(this@PhotoGalleryFragment)) {
                    callback.invoke()
                    manager.removeOnBackStackChangedListener(this)
                }
            }
        }

        manager.addOnBackStackChangedListener(listener)
    }

    private fun setupSendingGalleryCloseEvent() {
        onFragmentDismissed { sendGalleryCloseEvent() }
    }

    private fun sendGalleryOpenEvent(gestureName: String) {
        val navigationSource = navigationSource
        val articleAttributes = articleAttributes ?: return
        val initialPhoto = initialPhoto ?: return
        onGalleryOpen(navigationSource, gestureName, articleAttributes, initialPhoto)
    }

    private fun sendGalleryPhotoViewEvent(gestureName: String) {
        sendGalleryPhotoViewEvent(currentPhoto, gestureName)
    }

    /**
     * Nothing is sent when there is no photo or when the attributes are missing.
     */
    private fun sendGalleryPhotoViewEvent(photo: NewsPhoto?, gestureName: String) {
        if (photo == null) return
        val navigationSource = navigationSource
        val articleAttributes = articleAttributes ?: return
        onGalleryPhotoView(navigationSource, gestureName, articleAttributes, photo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        gallery = arguments?.getParcelableArrayList(GALLERY_KEY)
        // getInt already returns 0 for a missing key, so the fallback only applies when arguments
        // is null.
        startIndex = arguments?.getInt(START_INDEX_KEY) ?: 0
        containerArticleId = arguments?.getString(CONTAINER_ARTICLE_UUID) ?: ""
        navigationSource = arguments?.getString(NAVIGATION_SOURCE) ?: ""

        previousIndex = startIndex
        if (savedInstanceState == null) { // Only on first creation, not when the fragment is recreated
            sendGalleryOpenEvent("tap")
            sendGalleryPhotoViewEvent(initialPhoto, "tap")
        }
        setupSendingGalleryCloseEvent()
    }

    /**
     * Attaching to an activity that does not implement PhotoPathProvider throws
     * IllegalStateException. Full orientation support is enabled only for an
     * OrientationControlActivity host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity.let {
            if (it is PhotoPathProvider) {
                photoPathProvider = it
            } else {
                throw (IllegalStateException("$it does not implement ${PhotoPathProvider::class.java}"))
            }

            if (it is OrientationControlActivity) {
                orientationControl = it
                it.enableFullOrientationSupport()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reset the zoom shortly after the configuration change
        Handler(Looper.getMainLooper()).postDelayed({ resetZoom() }, 50)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = context ?: return null
        // Without a gallery no view is built.
        val gallery = gallery ?: return null

        val result = inflater.inflate(R.layout.m_photo_gallery, container, false)

        result.findViewById<Button>(R.id.m_photo_gallery_close_button)
            .apply {
                text = localeContext.getString(R.string.ui_close_button)
                setOnClickListener { close() }
            }

        titleTextView = result.findViewById<TextView>(R.id.m_photo_gallery_count_indicator).apply {
            text = "${startIndex + 1}/${gallery.size}"
        }

        toolbar = result.findViewById(R.id.m_photo_gallery_toolbar)

        viewPager = result.findViewById<ViewPager>(R.id.m_photo_gallery_view_pager).apply {
            // Keeps one page on each side of the current one, so the pager holds at most three
            // children for resetZoom and switchFullImageMode to walk.
            offscreenPageLimit = 1
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPx: Int) {
                }

                override fun onPageSelected(position: Int) {
                    updateUI(position)
                    // Moving to a higher index counts as a left swipe: going from 2 to 3 gives
                    // LEFT_SWIPE, and going from 3 to 2 gives RIGHT_SWIPE.
                    val gestureName = if (previousIndex < position) Gesture.LEFT_SWIPE.value else Gesture.RIGHT_SWIPE.value
                    previousIndex = position
                    sendGalleryPhotoViewEvent(gestureName)
                }
            })

            // The adapter gets three callbacks. A tap toggles decorations, captionAlpha reports
            // the current decoration state, and local photo names are resolved together with the
            // article id.
            adapter =
                PhotoGalleryPageAdapter(
                    context,
                    gallery,
                    tapListener = { switchFullImageMode() },
                    captionAlpha = { if (decorationVisibility == View.VISIBLE) 1f else 0f },
                    photoPathProvider = { localName -> photoPathProvider.localPathFromLocalName(localName, containerArticleId) },
                )

            setCurrentItem(startIndex, false)
        }

        return result
    }

    /**
     * Reports the photo that is showing at dismissal time, which may differ from the photo the
     * gallery opened on.
     */
    private fun sendGalleryCloseEvent() {
        val navigationSource = navigationSource
        val articleAttributes = articleAttributes ?: return
        val photo = currentPhoto ?: return
        onGalleryClose(navigationSource, "tap", articleAttributes, photo)
    }

    /**
     * The fade target comes from the state before the toggle. When decorations are visible they
     * fade to alpha 0 and the state becomes GONE; otherwise they fade back to 1. Only alpha is
     * animated, and the views' own visibility is never changed.
     */
    private fun switchFullImageMode() {
        val size = gallery?.size ?: 0
        val isVisible = decorationVisibility == View.VISIBLE
        val targetAlpha = if (!isVisible) 1f else 0f

        decorationVisibility = if (isVisible) View.GONE else View.VISIBLE

        toolbar.apply {
            clearAnimation()
            animate().setDuration(250).alpha(targetAlpha)
        }

        if (size > 0) {
            for (i in 0 until size) {
                (viewPager.getChildAt(i) ?: continue)
                    .findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)
                    .apply {
                        clearAnimation()
                        animate().setDuration(250).alpha(targetAlpha)
                    }
            }
        }
    }

    /**
     * Indexes the gallery directly at startIndex, so it is null only when there is no gallery.
     */
    private val initialPhoto: NewsPhoto?
        get() = gallery?.let {
            it[startIndex]
        }
}
