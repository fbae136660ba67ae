package fi.selbenix.maggio.library.n3k

/**
 * Points are unit coordinates of the filled rect; locations pair with colors by index.
 */
data class DisplayGradient(
    val startPoint: LayoutPoint,
    val endPoint: LayoutPoint,
    val type: DisplayGradientType,
    val colors: List<DisplayColorVariants>,
    val locations: List<Double>,
)
