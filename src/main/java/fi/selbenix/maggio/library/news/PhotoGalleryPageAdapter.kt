/*
 * Shows a list of news photos in a pager, one zoomable page with a caption per photo.
 * instantiateItem inflates and adds each page, sets its zoom range and tap handling, and hands the
 * image view to loadImage. Photos with a local name are loaded from a file through a
 * LocalFileObserver, and the rest come from their URL, scaled when the photo allows it. The
 * loaders map links these: loadImage puts each observer in it under its image view, and
 * destroyItem takes it out and stops it when the page goes away.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Bitmap
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.ctinsider.newsapp.R
import fi.selbenix.common.Helpers
import fi.selbenix.common.UiThreadExecutor
import fi.selbenix.common.rx.success
import fi.selbenix.common.ui.ScaledImageUrlProvider
import fi.selbenix.maggio.library.news.model.NewsPhoto
import fi.selbenix.maggio.library.util.LocalFileObserver
import fi.selbenix.maggio.library.util.PicassoHolder
import java.util.ArrayList
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import uk.co.senab.photoview.PhotoView

/**
 * tapListener runs on a confirmed single tap, captionAlpha is read once per new page, and
 * photoPathProvider turns a photo's localName into a file path.
 */
internal class PhotoGalleryPageAdapter(
    private val context: Context,
    private val photoGallery: ArrayList<NewsPhoto>,
    private val tapListener: () -> Unit,
    private val captionAlpha: () -> Float,
    private val photoPathProvider: (String) -> String
) : PagerAdapter() {
    private val layoutInflater = LayoutInflater.from(context)
    private val picasso = PicassoHolder.photoGalleryPicasso

    /**
     * The LocalFileObserver of each page's local photo, by its image view, stopped when the page
     * is destroyed.
     */
    private val loaders = mutableMapOf<ImageView, LocalFileObserver>()
    // Its thread ends after a second with nothing to poll.
    private val executor = ScheduledThreadPoolExecutor(1).apply {
        setKeepAliveTime(1, TimeUnit.SECONDS)
        allowCoreThreadTimeOut(true)
    }
    private val mainThreadCallbackExecutor = UiThreadExecutor

    private fun loadImage(imageView: ImageView, photo: NewsPhoto) {

        val url: String
        if (photo.localName != null) {
            url = photoPathProvider(photo.localName)
            // The observer and its map entry are created inside picasso.success, so a local page
            // has no loaders entry until that callback runs.
            picasso.success {
                // The observer gets the path, the single-thread executor, the UI-thread executor
                // and a callback that loads the file into this page's view.
                LocalFileObserver(url, executor, mainThreadCallbackExecutor, {
                    // RGB_565 uses two bytes per pixel instead of four and keeps no alpha, which
                    // halves bitmap memory for large photos.
                    it.load("file://$url").config(Bitmap.Config.RGB_565).into(imageView)
                }).also { loaders[imageView] = it }
            }
        } else {
            if (photo.canScale) {
                // The request is sized from the squared maximum display resolution and the
                // rounded-up dpi scale, with FIT mode.
                url = ScaledImageUrlProvider.scaledImageUrl(
                    photo.url,
                    Helpers.getSquaredMaxDisplayResolutionDP(context),
                    Helpers.getDisplayDpiScaleCeiled(context),
                    ScaledImageUrlProvider.ScaledImageMode.FIT
                )
            } else
                url = photo.url

            picasso.success {
                it.load(url).config(Bitmap.Config.RGB_565).into(imageView)
            }
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        // The page view is the key object, so its image view finds the observer. Remote pages have
        // no entry, so remove returns null and nothing is stopped.
        loaders.remove(obj.findViewById<ImageView>(R.id.m_gallery_photo))?.stop()
    }

    override fun getCount(): Int {
        return photoGallery.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val itemView = layoutInflater.inflate(R.layout.m_photo_gallery_item, container, false)
        container.addView(itemView)

        val imageView = itemView.findViewById<PhotoView>(R.id.m_gallery_photo)

        val caption = itemView.findViewById<TextView>(R.id.m_gallery_photo_caption)
        val captionContainer = itemView.findViewById<FrameLayout>(R.id.m_gallery_photo_caption_container)

        // Reading the alpha now makes a newly built page match the caption visibility the gallery
        // has at that moment.
        captionContainer.alpha = captionAlpha()

        val photo = photoGallery[position]
        // The scale range is 1 to 5, and the medium scale of 3 is the double-tap zoom target.
        imageView.minimumScale = 1.0f
        imageView.maximumScale = 5.0f
        imageView.mediumScale = 3.0f

        imageView.setOnDoubleTapListener(object : GestureDetector.OnDoubleTapListener {
            override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
                tapListener()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // A double tap toggles the zoom. At scale 2.4 the view goes back to 1.0, and at
                // 1.0 it zooms to 3.0 around the tapped point, animated.
                if (imageView.scale > imageView.minimumScale) {
                    imageView.setScale(imageView.minimumScale, e.x, e.y, true)
                } else {
                    imageView.setScale(imageView.mediumScale, e.x, e.y, true)
                }
                return true
            }

            // Returning false leaves the other events inside the double-tap gesture to the view.
            override fun onDoubleTapEvent(event: MotionEvent): Boolean {
                return false
            }
        })

        loadImage(imageView, photo)

        caption.text = photo.caption

        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself, so plain equality matches a view to its
        // page.
        return view == obj
    }
}
