/*
 * Pairs an article item with the layout position it was given.
 */
package fi.selbenix.maggio.library.n3k

data class PositionedArticle(val articleItem: ArticleItem, val positionedItem: PositionedItem)
