/*
 * Each call may return a new opener, or null.
 */
package fi.selbenix.maggio.library.news

/** Makes the opener that opens articles by id; null when the app has no config yet. */
interface NewsArticleOpenerFactory {
    fun newArticleOpener(): NewsArticleOpener?
}
