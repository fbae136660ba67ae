/*
 * Appends sizing query parameters to an image URL with Android's Uri builder, keeping its existing
 * path and query.
 */
package fi.selbenix.common.ui

import android.net.Uri
import fi.selbenix.common.IntSize

/**
 * Builds URLs of images scaled by the image server: the wanted size in points, the screen scale,
 * how the image is fitted, and optionally the point (0..1 of each side) kept centred when cropping.
 */
object ScaledImageUrlProvider {
    /**
     * Each parameter is the exact text sent as the mode value, for example CROP sends mode=crop.
     */
    enum class ScaledImageMode(val parameter: String) {
        FIT("fit"),
        CROP("crop"),
        STRETCH("stretch"),
    }

    @JvmStatic
    @JvmOverloads
    fun scaledImageUrl(
        imageURL: String,
        size: IntSize,
        scale: Int,
        mode: ScaledImageMode,
        centerX: Float? = null,
        centerY: Float? = null,
    ): String {
        // appendQueryParameter adds a parameter and never replaces one, so a URL that already has
        // a width gets a second width.
        val builder = Uri.parse(imageURL).buildUpon()
            .appendQueryParameter("width", size.width.toString())
            .appendQueryParameter("height", size.height.toString())
            .appendQueryParameter("scale", scale.toString())
            .appendQueryParameter("mode", mode.parameter)
        // Both coordinates are needed; if only one is given, both are left out.
        if (centerX != null && centerY != null) {
            builder.appendQueryParameter("center_x", centerX.toString())
                .appendQueryParameter("center_y", centerY.toString())
        }
        // For example x.jpg with a size of 300 by 200, scale 2, CROP, 0.5 and 0.25 gives
        // x.jpg?width=300&height=200&scale=2&mode=crop&center_x=0.5&center_y=0.25.
        return builder.build().toString()
    }

    /** The image URL with only the crop centre set, leaving the size to the server. */
    @JvmStatic
    fun centeredImageUrl(baseUrl: String, unitCenterX: Float, unitCenterY: Float): String =
        Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("center_x", unitCenterX.toString())
            .appendQueryParameter("center_y", unitCenterY.toString())
            .build().toString()
}
