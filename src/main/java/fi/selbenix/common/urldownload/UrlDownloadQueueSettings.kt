/*
 * Process-wide volatile flag, so a write is seen on every thread.
 */
package fi.selbenix.common.urldownload

object UrlDownloadQueueSettings {
    /** Set before the first queue is made; engines made after that skip certificate pinning. */
    @Volatile
    var isCertificatePinningDisabled = false
}
