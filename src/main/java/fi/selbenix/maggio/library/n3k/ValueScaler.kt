/*
 * Converts values by unit with two factors: dividing by scale turns pixels into points, and
 * multiplying by density grows text points.
 */
package fi.selbenix.maggio.library.n3k

/**
 * Converts between layout points and pixels: scale is the display density and density the user's
 * text size multiplier.
 */
data class ValueScaler(val scale: Double, val density: Double) {
    val screenScale: Double
        get() = density

    /** Units: "px" are pixels, "tpt" text points that follow the text size; others are points. */
    fun scale(number: Double, unit: String?): Double = when (unit) {
        "px" -> scalePixels(number)
        "tpt" -> number * density
        else -> number
    }

    fun scalePixels(pixels: Int): Double = scalePixels(pixels.toDouble())

    /**
     * Example: 90 pixels at scale 3 are 30 points.
     */
    fun scalePixels(pixels: Double): Double = pixels / scale

    fun dpToPixels(points: Double): Double = points * scale

    /**
     * Example: size 10, density 1.2 and scale 3 give 36 pixels.
     */
    fun scaleTextSizeToPixels(size: Double): Double = size * density * scale
}
