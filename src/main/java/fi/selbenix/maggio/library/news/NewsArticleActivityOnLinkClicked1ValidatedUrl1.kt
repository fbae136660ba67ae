/*
 * Function that parses the stored string into a java.net.URL. Malformed input throws
 * MalformedURLException.
 */
package fi.selbenix.maggio.library.news

import java.net.URL

internal class NewsArticleActivityOnLinkClicked1ValidatedUrl1(
    private val url: String,
) : Function0<URL> {
    override fun invoke() = URL(url)
}
