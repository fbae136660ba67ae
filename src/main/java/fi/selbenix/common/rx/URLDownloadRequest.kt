/*
 * Describes one download; only the URL is required, and the rest defaults to GET, no extra
 * headers, no timeout set and normal priority.
 */
package fi.selbenix.common.rx

import fi.selbenix.common.urldownload.URLDownload
import java.net.URL

data class URLDownloadRequest(val url: URL,
                              val method: URLDownload.RequestMethod = URLDownload.RequestMethod.GET,
                              val headers: Map<String, String>? = null,
                              val timeIntervalMs: Int? = null,
                              val prioritized: Boolean = false)
