/*
 * Pairs an article's feed information with the display item shown for it.
 */
package fi.selbenix.maggio.library.n3k

import java.util.UUID

data class ArticleItem(
    val articleInfo: ArticleInfo,
    val displayItem: DisplayItem
) {
    val articleId: UUID get() = articleInfo.article.uuid()
}
