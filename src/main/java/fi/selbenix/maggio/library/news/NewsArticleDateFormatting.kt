/*
 * Implementations may return null, meaning no formatted date is available.
 */
package fi.selbenix.maggio.library.news

/** Formats an article's date line for lists and layouts. */
interface NewsArticleDateFormatting {
    fun formatDate(article: NewsArticle): String?
}
