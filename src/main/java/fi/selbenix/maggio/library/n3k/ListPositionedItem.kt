/*
 * Closed union of three kinds of placed list entries. Its accessors let callers read the shared
 * PositionedItem without matching on the kind.
 */
package fi.selbenix.maggio.library.n3k

sealed class ListPositionedItem {
  data class Article(val positionedArticle: PositionedArticle): ListPositionedItem()

  data class SectionTitle(val title: PositionedSectionTitle): ListPositionedItem()

  data class BannerAd(val bannerAd: PositionedBannerAd): ListPositionedItem()

  /**
   * Null for section titles and banner ads.
   */
  val article: PositionedArticle?
    get() = (this as? Article)?.positionedArticle

  val positionedItem: PositionedItem
    get() = when (this) {
        is Article -> positionedArticle.positionedItem
        is SectionTitle -> title.positionedItem
        is BannerAd -> bannerAd.positionedItem
    }
}
