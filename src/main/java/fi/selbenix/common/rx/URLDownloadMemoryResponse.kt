/*
 * Gathers the status, headers and body of a finished in-memory URLDownload into one value that Rx
 * consumers can use.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload

/**
 * The result of an in-memory download: status, response headers and body.
 */
class URLDownloadMemoryResponse(
    val statusCode: Int,
    val headers: Map<String, String>,
    val bytes: Body,
) {
    class Body(val data: ByteArray) {
        /** The body as UTF-8 text, or null when it is empty. */
        fun asOptionalUTF8(): String? = if (data.isEmpty()) null else String(data, Charsets.UTF_8)
    }

    companion object {
        /**
         * Missing headers become an empty map, and the body is an empty array, never null, when
         * nothing was kept in memory, as with a file download.
         */
        fun make(download: URLDownload): URLDownloadMemoryResponse = URLDownloadMemoryResponse(
            download.httpStatusCode,
            download.responseHeaders ?: emptyMap(),
            Body(download.downloadedBytes),
        )
    }
}
