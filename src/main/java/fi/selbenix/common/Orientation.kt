/*
 * Exactly two cases, so a when over it needs only portrait and landscape.
 */
package fi.selbenix.common

enum class Orientation {
    PORTRAIT,
    LANDSCAPE,
}
