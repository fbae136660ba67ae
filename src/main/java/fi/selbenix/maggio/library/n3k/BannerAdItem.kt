/*
 * Pairs banner ad information with a display item as one value.
 */
package fi.selbenix.maggio.library.n3k

data class BannerAdItem(
    val bannerAdInfo: BannerAdInfo,
    val displayItem: DisplayItem,
)
