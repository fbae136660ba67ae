/*
 * Wraps the info of each entry kind, so layout code can match on all three kinds exhaustively.
 */
package fi.selbenix.maggio.library.n3k

/**
 * One feed entry to be laid out.
 */
sealed class ItemInfo {
    data class Article(val info: ArticleInfo) : ItemInfo()
    data class Title(val info: TitleInfo) : ItemInfo()
    data class BannerAd(val info: BannerAdInfo) : ItemInfo()
}
