/*
 * Bundles a news article with its place in the feed, its group and its column, and exposes these
 * by name through get so that expression evaluation can look them up. The article is handed out in
 * a wrapper, and any unknown name gives null.
 */
package fi.selbenix.maggio.library.n3k

import fi.selbenix.maggio.library.news.NewsArticle

data class ArticleInfo(
    val article: NewsArticle,
    val groupIndex: Int,
    val groupSize: Int,
    val indexInFeed: Int,
    val indexInGroup: Int,
    val isFirstInGroup: Boolean,
    val isLastInGroup: Boolean,
    val grouping: ArticleGrouping,
    val columnIndex: Int,
) : EvaluationNamespace {

    /**
     * Each name maps to one property. The three isInside names come from the single grouping
     * value, so at most one of them is true for an item.
     */
    override fun get(name: String): Any? {
        return when (name) {
            "article" -> EvaluationNamespaceArticleWrapper(article)
            "groupIndex" -> groupIndex
            "groupSize" -> groupSize
            "indexInFeed" -> indexInFeed
            "indexInGroup" -> indexInGroup
            "isFirstInGroup" -> isFirstInGroup
            "isLastInGroup" -> isLastInGroup
            "columnIndex" -> columnIndex
            "isInsideCollection" -> isInsideCollection
            "isInsideCarousel" -> isInsideCarousel
            "isInsideSmallGroup" -> isInsideSmallGroup
            else -> null
        }
    }

    val isInsideCollection: Boolean
        get() = grouping == ArticleGrouping.INSIDE_COLLECTION

    val isInsideCarousel: Boolean
        get() = grouping == ArticleGrouping.INSIDE_CAROUSEL

    val isInsideSmallGroup: Boolean
        get() = grouping == ArticleGrouping.INSIDE_SMALL_GROUP
}
