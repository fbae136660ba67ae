/*
 * Adapts the downloader's callback API in two ways. downloadArticleAssets wraps one download,
 * forced or not, in a Kovenant promise. downloadAssetsForArticle passes callbacks through and can
 * merge concurrent requests, keyed on the article's UUID text and asset type in
 * pendingCompletions. The map is touched only while holding its own lock.
 */
package fi.selbenix.maggio.library.news

import nl.komponents.kovenant.Promise
import nl.komponents.kovenant.deferred

/**
 * Downloads article files through the feed's asset downloader. Callbacks arrive on the
 * downloader's main thread executor.
 */
class NewsFeedAssetsDownloadCoordinator(private val assetDownloader: NewsFeedAssetDownloader) {
    // Completions waiting for a limited download, by article uuid and asset type.
    private val pendingCompletions = HashMap<Pair<String, NewsArticleAssetType>, MutableList<(Boolean) -> Unit>>()

    /**
     * Resolves with Unit on success and rejects with an exception naming the asset type and the
     * article on failure.
     */
    fun downloadArticleAssets(article: NewsArticle, assetType: NewsArticleAssetType, shouldForceDownload: Boolean): Promise<Unit, Exception> {
        val result = deferred<Unit, Exception>()
        assetDownloader.fetchAssetsForArticle(article, assetType, shouldForceDownload) { success ->
            if (success) result.resolve(Unit) else result.reject(Exception("Downloading $assetType of article ${article.uuid()} failed"))
        }
        return result.promise
    }

    /**
     * With limitConcurrentAssets, a request for files already being downloaded starts no second
     * download and is completed with the running one.
     */
    fun downloadAssetsForArticle(article: NewsArticle, assetType: NewsArticleAssetType, limitConcurrentAssets: Boolean, completion: (Boolean) -> Unit) {
        // Without the limit, each call starts its own download and ignores pendingCompletions.
        if (!limitConcurrentAssets) {
            assetDownloader.fetchAssetsForArticle(article, assetType, false, completion)
            return
        }
        val key = article.uuid().toString() to assetType
        // The check and the insert happen under one lock, so exactly one caller per key finds no
        // list and starts the download.
        val waiting = synchronized(pendingCompletions) {
            val list = pendingCompletions[key]
            list?.add(completion)
            if (list == null) pendingCompletions[key] = mutableListOf(completion)
            list != null
        }
        // Later callers only wait in the list.
        if (waiting) return
        assetDownloader.fetchAssetsForArticle(article, assetType, false) { success ->
            val completions = synchronized(pendingCompletions) { pendingCompletions.remove(key).orEmpty() }
            // Every waiter gets the same result, in the order it registered; the key was removed
            // first, so a request arriving now starts a new download.
            completions.forEach { it(success) }
        }
    }
}
