package fi.selbenix.common.rx

import java.net.URL

/** A failed download of [url]; the cause is the download's own error. */
class DownloadError(val url: URL, cause: Exception) : Exception("Download failed: $url", cause)
