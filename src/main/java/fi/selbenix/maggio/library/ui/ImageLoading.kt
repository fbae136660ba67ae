/*
 * Computes screen sizes and cover thumbnail sizes in pixels, and loads cover URLs into image views
 * through the shared Picasso instance. The thumbnail size methods feed loadImageWithPlaceholders,
 * which uses the same size for its grey placeholder and for the Picasso resize. The view's tag
 * records the URL it currently wants, so a load that arrives after the view was given another
 * cover is dropped.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import fi.selbenix.common.IntSize
import fi.selbenix.common.Log
import fi.selbenix.maggio.library.util.PicassoHolder

/** Display and cover thumbnail sizes, and cover loading through the shared Picasso. */
object ImageLoading {
    private const val MAX_COVER_HEIGHT_DP = 220f

    /** Used for covers whose size is not known. */
    private const val DEFAULT_COVER_ASPECT_RATIO = 0.75f

    fun displaySize(context: Context): IntSize {
        val metrics = context.resources.displayMetrics
        return IntSize(metrics.widthPixels, metrics.heightPixels)
    }

    fun displaySizeDP(context: Context): IntSize {
        val metrics = context.resources.displayMetrics
        // Divides by density and truncates, so 1080 px at density 2.625 gives 411 dp.
        return IntSize((metrics.widthPixels / metrics.density).toInt(), (metrics.heightPixels / metrics.density).toInt())
    }

    /** The cover scaled to the thumbnail height, in pixels. */
    fun maximumSizeForCoverThumbnail(context: Context, coverSize: IntSize): IntSize {
        // The height is fixed in dp, so at density 2 it is 440 px.
        val maxHeight = (MAX_COVER_HEIGHT_DP * context.resources.displayMetrics.density).toInt()
        val aspectRatio = if (coverSize.width > 0 && coverSize.height > 0) {
            coverSize.width.toFloat() / coverSize.height
        } else {
            DEFAULT_COVER_ASPECT_RATIO
        }
        // The width follows the aspect ratio: a 600x800 cover gives 0.75, and at 440 px height the
        // width is 330; a cover of unknown size gets the same 0.75.
        return IntSize((maxHeight * aspectRatio).toInt(), maxHeight)
    }

    /** The cover scaled to maxWidth; null when the cover size is not known. */
    fun maximumSizeForCoverThumbnail(context: Context, coverSize: IntSize, maxWidth: Int): IntSize? {
        // A zero or negative dimension gives null instead of dividing by zero.
        if (coverSize.width <= 0 || coverSize.height <= 0 || maxWidth <= 0) return null
        // Multiplies in Long so maxWidth times height cannot overflow Int before the division;
        // maxWidth 300 on a 600x800 cover gives 300x400.
        return IntSize(maxWidth, (maxWidth.toLong() * coverSize.height / coverSize.width).toInt())
    }

    /** Shows a grey placeholder of the destination size until the image has loaded. */
    fun loadImageWithPlaceholders(resources: Resources, url: String, size: IntSize, imageView: ImageView) {
        val placeholder = ColorDrawable(Color.LTGRAY).apply { setBounds(0, 0, size.width, size.height) }
        imageView.setImageDrawable(placeholder)
        // The tag is set before subscribing so the callback can check that the view still wants
        // this URL.
        imageView.tag = url
        // The Picasso instance is delivered through subscribe; a failure is only logged, so the
        // grey placeholder stays.
        PicassoHolder.picasso.subscribe({ picasso ->
            // A recycled view may have been given another cover meanwhile.
            if (imageView.tag != url) return@subscribe
            val request = picasso.load(url).placeholder(placeholder)
            // Resizes only for a positive size; centerInside keeps the aspect ratio within that
            // box.
            if (size.width > 0 && size.height > 0) request.resize(size.width, size.height).centerInside()
            request.into(imageView)
        }, { Log.error(it) })
    }
}
