/*
 * A function object with no arguments that always returns null.
 */
package fi.selbenix.maggio.library.news

internal object NewsArticleActivityOnCreate1 : Function0<Nothing?> {
    override fun invoke(): Nothing? = null
}
