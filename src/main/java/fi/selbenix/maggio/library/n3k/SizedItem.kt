/*
 * Wraps each sized feed entry as an article, title or banner ad. It exposes what callers need
 * without matching on the kind themselves: the display item, the article when there is one, and
 * the grouping and carousel flags.
 */
package fi.selbenix.maggio.library.n3k

sealed class SizedItem {
    data class Article(val item: ArticleItem) : SizedItem()
    data class Title(val item: TitleItem) : SizedItem()
    data class BannerAd(val item: BannerAdItem) : SizedItem()

    val article: ArticleItem?
        get() = when (this) {
            is Article -> item
            is Title, is BannerAd -> null
        }

    val displayItem: DisplayItem
        get() = when (this) {
            is Article -> item.displayItem
            is Title -> item.displayItem
            is BannerAd -> item.displayItem
        }

    /**
     * True for articles that start a group, and always for titles and banner ads
     */
    val isFirstInGroup
        get() = when (this) {
            is Article -> item.articleInfo.isFirstInGroup
            is Title, is BannerAd -> true
        }

    /**
     * False for titles and banner ads, and for articles whose info is not marked as inside a
     * carousel.
     */
    val isInsideCarousel: Boolean
        get() = (this as? Article)?.item?.articleInfo?.isInsideCarousel == true
}
