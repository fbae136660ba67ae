/*
 * Pairs a banner ad item with the layout position it was given.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedBannerAd(val bannerAdItem: BannerAdItem, val positionedItem: PositionedItem)
