/*
 * One section start in the swiper's table of contents; pageNumber always equals position.
 */
package fi.selbenix.maggio.library.news

/** A section start in the article swiper; position is the 1-based index of its first article. */
data class TocViewEntry(val title: String, val layoutId: Int, val position: Int) {
    val pageNumber: Int?
        get() = position
}
