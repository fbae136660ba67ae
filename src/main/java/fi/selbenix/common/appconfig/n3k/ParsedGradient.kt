/*
 * Describes a gradient fill; when start or end is missing the parser uses (0.5, 0.0) and (0.5,
 * 1.0).
 */
package fi.selbenix.common.appconfig.n3k

/**
 * Points are unit coordinates of the filled rect; each stop's color is a name path in the
 * namespace.
 */
data class ParsedGradient(val startPoint: Point, val endPoint: Point, val kind: GradientKind, val colors: List<Stop>) {
    data class Point(val x: Double, val y: Double)
    data class Stop(val color: List<String>, val position: Double)
}
