/*
 * Downloads one news article by ID and parses its JSON into a NewsArticle using Kovenant promises.
 * downloadArticle builds the URL, queues an in-memory download and binds the downloaded bytes to
 * parseArticle. It then passes the outcome into one deferred, so callers get a single promise
 * whether a step throws right away or fails later.
 */
package fi.selbenix.maggio.library.news.remote

import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.util.PromiseDownloader
import java.net.URL
import java.net.URLEncoder
import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred
import nl.komponents.kovenant.functional.bind
import nl.komponents.kovenant.task
import nl.komponents.kovenant.then
import org.json.JSONObject

class NewsArticleDownloader(
    private val baseUrl: URL,
    private val promiseDownloader: PromiseDownloader,
) {
    fun downloadArticle(articleId: String): Promise<NewsArticle, Exception> {
        val articleDeferred = deferred<NewsArticle, Exception>()

        try {
            val articleIdEncoded = URLEncoder.encode(articleId, "utf-8")
            // URLEncoder form-encodes the whole ID into one relative path segment, so "a/b c"
            // becomes "a%2Fb+c". URI.resolve then joins it to baseUrl by standard URI rules.
            val articleUrl = baseUrl.toURI().resolve(articleIdEncoded).toURL()
            val articleDownload = promiseDownloader.urlDownloadFactory.downloadToMemory(articleUrl)
            val downloadArticlePromise = promiseDownloader.queue(articleDownload, true)

            val articlePromise = downloadArticlePromise bind { resultDownload ->
                parseArticle(resultDownload.downloadedBytes)
            }
            articlePromise then { article ->
                articleDeferred.resolve(article)
            } fail { e ->
                articleDeferred.reject(e)
            }
        } catch (e: Exception) {
            // Encoding, URI building or queueing can throw before any promise exists, so the
            // deferred is rejected here.
            articleDeferred.reject(e)
        }

        return articleDeferred.promise
    }

    private fun parseArticle(json: ByteArray?): Promise<NewsArticle, Exception> {
        if (json == null) {
            return Promise.ofFail(Exception("No article data downloaded"))
        }
        val jsonString = String(json, Charsets.UTF_8)

        // Kovenant's task runs the parsing on its worker context, and a JSON exception thrown
        // inside rejects the returned promise.
        return task {
            NewsArticle(JSONObject(jsonString))
        }
    }
}
