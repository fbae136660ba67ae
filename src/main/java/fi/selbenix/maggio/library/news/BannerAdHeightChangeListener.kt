/*
 * It is itself an (Int) -> Unit, so it can be passed wherever a height callback is expected.
 */
package fi.selbenix.maggio.library.news

import fi.selbenix.maggio.library.n3k.EdgeInsets
import fi.selbenix.maggio.library.n3k.pxToPoints

/**
 * Given a banner's new height in pixels, resizes its list item to the banner plus the item's
 * vertical padding.
 */
internal class BannerAdHeightChangeListener(
    private val padding: EdgeInsets?,
    private val viewProvider: News3000LayoutViewProvider,
    private val index: NewsListIndex,
) : (Int) -> Unit {
    override fun invoke(heightPixels: Int) {
        // Example: 300 pixels at density 2, plus 16 points of padding, give 166 points.
        val height = heightPixels.toDouble().pxToPoints() + (padding?.height ?: 0.0)
        viewProvider.feedStylingController.changeItemHeight(index, height)
    }
}
