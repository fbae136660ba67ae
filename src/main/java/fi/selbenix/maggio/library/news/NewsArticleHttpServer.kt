/*
 * Serves article files, app assets and an extended mraid.js from a local HTTP server.
 * NewsArticleHttpServerImplementation receives each request and passes it back to handleRequest.
 * That method splits the URI into a context segment and a file path, then takes one of three
 * branches: app-wide assets, per-article assets or the mraid script. Files go out as chunked
 * streams built by NewsLocalFileResponse on the given executors, and failures become empty 400,
 * 404 or 500 responses. listeningPort is read from the running server, so it is meaningful after
 * start.
 */
package fi.selbenix.maggio.library.news

import android.webkit.MimeTypeMap
import fi.iki.elonen.NanoHTTPD
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.analytics.http.AnalyticsJsonWrapper
import fi.selbenix.maggio.library.Provider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.news.analytics.NewsArticleAnalyticsDataAggregator
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse
import java.io.File
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledExecutorService

/**
 * [handleMraid] will inject the client context into the mraid file.
 * The context will be identified either via the article uuid or the passed context id.
 */
class NewsArticleHttpServer(
    private val articlesProvider: NewsFullArticlesProvider?,
    private val mraidFileProvider: () -> File?,
    private val executor: ScheduledExecutorService,
    private val callbackExecutor: Executor,
    port: Int = AUTO
) : HttpServerResponseProvider {

    companion object {
        /**
         * Port 0 lets the operating system pick a free port, which listeningPort then reports.
         */
        const val AUTO = 0
    }

    private val mimeTypeMap: MimeTypeMap = MimeTypeMap.getSingleton()
    private val server = NewsArticleHttpServerImplementation(this, port)

    val listeningPort: Int
        get() = server.listeningPort

    override fun handleRequest(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        Log.debug("NewsArticleHttpServer: Handling request ${session.uri}")
        // The URI begins with "/", so paths[0] is empty. For example,
        // "/global/app-assets/fonts/a.ttf" gives ["", "global", "app-assets", "fonts", "a.ttf"],
        // with context "global" and fileName "app-assets/fonts/a.ttf". A URI like "/x" yields only
        // two parts and gets 400.
        val paths = session.uri.split("/")
        if (paths.size < 3) {
            return badRequestResponse()
        }
        val uuidOrGlobal = paths[1]
        val fileName = paths.subList(2, paths.size).joinToString("/")
        val file: File
        // App requests use either the literal "global" or "injectionContext-<id>", where the id
        // selects an injected context for mraid.js.
        val isApp = uuidOrGlobal == "global" || uuidOrGlobal.startsWith("injectionContext-")

        if (isApp) {
            val injectionContext = if (uuidOrGlobal.startsWith("injectionContext-")) uuidOrGlobal.substringAfter("injectionContext-") else null
            return when {
                "app-assets/mraid.js" == fileName -> {
                    val mraidFile = mraidFileProvider()?.absoluteFile ?: return internalErrorResponse()
                    handleMraid(mraidFile, uuid = null, injectionContextId = injectionContext)
                }

                fileName.startsWith("app-assets/") -> {
                    val assetPack = AssetPackHolder.assetPack
                    val appAssetsDir = assetPack?.assetsDir ?: return notFoundResponse()
                    // Skipping three parts drops the "app-assets" segment, so the example resolves
                    // to "fonts/a.ttf" under the asset pack directory.
                    file = fileInsideDir(appAssetsDir, paths.subList(3, paths.size).joinToString("/")) ?: return notFoundResponse()

                    if (!file.exists()) {
                        notFoundResponse()
                    } else {
                        NanoHTTPD.newChunkedResponse(
                            NanoHTTPD.Response.Status.OK,
                            mimeTypeForFile(session.uri),
                            NewsLocalFileResponse.createFileWaitingInputStream(file.absolutePath, executor = executor, callbackExecutor = callbackExecutor)
                        )
                    }
                }

                else -> {
                    notFoundResponse()
                }
            }
        } else {
            // Any other segment must parse as a UUID; otherwise fromString throws
            // IllegalArgumentException, which is not caught here.
            val uuid = UUID.fromString(uuidOrGlobal)
            when {
                "mraid.js" == fileName || "app-assets/mraid.js" == fileName -> {
                    val mraidFile = mraidFileProvider()?.absoluteFile ?: return internalErrorResponse()
                    return handleMraid(mraidFile, uuid, null)
                }
                else -> {}
            }

            val articlesProvider = articlesProvider ?: return notFoundResponse()
            when {
                fileName.startsWith("app-assets/") -> {
                    val assetPackPath = articlesProvider.feedAssetDirForArticle(uuid)?.appAssetPackDir?.invoke() ?: return notFoundResponse()
                    file = fileInsideDir(assetPackPath, paths.subList(3, paths.size).joinToString("/")) ?: return notFoundResponse()

                    if (!file.exists()) {
                        return notFoundResponse()
                    }
                }

                else -> {
                    // An unknown article gives 400, while an unknown asset name in a known article
                    // gives 404.
                    val article = articlesProvider.articleForUuid(uuid) ?: return badRequestResponse()

                    if (!fi.selbenix.maggio.library.news.hasAsset(article, fileName)) {
                        return notFoundResponse()
                    }
                    val assetType = typeOfAsset(article, fileName)
                    val articleDir = articlesProvider.feedAssetDirForArticle(uuid)?.assetDirPathForArticle(uuidOrGlobal)
                    file = fileInsideDir(articleDir, fileName) ?: return notFoundResponse()

                    // A missing file is a 404 only once its download category has been attempted.
                    // Otherwise, and always for gallery photos, the path is still passed to
                    // createFileWaitingInputStream.
                    if (assetType == NewsArticleAssetType.ASSETS && article.assetsTriedToDownload && !file.exists()) {
                        return notFoundResponse()
                    }

                    if (assetType == NewsArticleAssetType.PHOTOS_REQUIRED_BY_HTML && article.requiredImagesForHtmlTriedToDownload && !file.exists()) {
                        return notFoundResponse()
                    }
                }
            }
        }

        return NanoHTTPD.newChunkedResponse(
            NanoHTTPD.Response.Status.OK,
            mimeTypeForFile(session.uri),
            NewsLocalFileResponse.createFileWaitingInputStream(file.absolutePath, executor = executor, callbackExecutor = callbackExecutor)
        )
    }

    private fun mimeTypeForFile(uri: String) = mimeType(uri, mimeTypeMap)

    /**
     * Keeps relativePath inside baseDir by comparing canonical paths, which resolves "..": with
     * base "/data/a", "../b" becomes "/data/b" and fails the "/data/a/" prefix test. The appended
     * separator stops a sibling such as "/data/ab" from passing. IOException also gives null.
     */
    private fun fileInsideDir(baseDir: String?, relativePath: String): File? {
        val file = File(baseDir, relativePath)
        return try {
            val basePath = File(baseDir, "").canonicalFile.path
            val filePath = file.canonicalFile.path
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            if (filePath == basePath || filePath.startsWith(prefix)) file else null
        } catch (e: java.io.IOException) {
            null
        }
    }

    fun start() {
        // NanoHTTPD's start takes a 5000 ms socket read timeout and false for a non-daemon
        // listener thread.
        server.start(5000, false)
        Log.debug("NewsArticleHttpServer: Starting at port $listeningPort")
    }

    fun stop() {
        server.stop()
        Log.debug("NewsArticleHttpServer: Stopping at port $listeningPort")
    }

    /**
     * An unreadable mraid file yields 404 with no body. The map starts from the aggregator's data
     * for uuid, or empty if it is unconfigured, and then always gets richie_local_news_ids.
     * Injection context entries are added last, so they override keys with the same name.
     */
    private fun handleMraid(mraidFile: File, uuid: UUID?, injectionContextId: String?): NanoHTTPD.Response {
        val mraidStringFileContent = Helpers.loadStringFromDisk(mraidFile)

        if (mraidStringFileContent == null) {
            return NanoHTTPD.newFixedLengthResponse(
                NanoHTTPD.Response.Status.NOT_FOUND, "application/javascript", null
            )
        }

        val instance = NewsArticleAnalyticsDataAggregator.configuredInstance
        val analyticsContextJson = instance?.analyticsContextJson(uuid)?.toMutableMap() ?: mutableMapOf()
        analyticsContextJson["richie_local_news_ids"] = Provider.localNewsFeedIdListManager.get()?.ids ?: arrayOf<String>()

        // If there is an injection context for this context id, merge in the "context" to the analytics context map
        (injectionContextId?.let { InjectionContextProvider.getContexts()[it] })?.context?.let { injectionContext ->
            analyticsContextJson += injectionContext
        }

        // The script is kept whole and an assignment of AnalyticsJsonWrapper's string form is
        // appended; the raw string keeps its indentation.
        val modifiedContent = """
            $mraidStringFileContent
            
            richie.injectedClientContext = ${AnalyticsJsonWrapper(analyticsContextJson)}
        """

        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.OK, "application/javascript", modifiedContent
        )
    }

    private fun badRequestResponse(): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.BAD_REQUEST, "text/html", ""
        )
    }


    private fun internalErrorResponse(): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/html", ""
        )
    }

    private fun notFoundResponse(): NanoHTTPD.Response {
        return NanoHTTPD.newFixedLengthResponse(
            NanoHTTPD.Response.Status.NOT_FOUND, "text/html", ""
        )
    }
}
