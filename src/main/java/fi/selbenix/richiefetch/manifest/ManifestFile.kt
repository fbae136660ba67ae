/*
 * Holds one parsed manifest entry. The derived getters rename fields for callers: remoteUrl,
 * relativePath, hashId and size read the same values as urlToDownload, localRelativePath, etag and
 * expectedSize.
 */
package fi.selbenix.richiefetch.manifest

/**
 * One file of a manifest: where it is downloaded from, where it goes under the download's
 * destination, its hash id (etag), which names its content, and its size in bytes (-1 when
 * unknown). mode is carried as the manifest gives it.
 */
data class ManifestFile(
    val urlToDownload: String,
    val localRelativePath: String,
    val etag: String,
    val expectedSize: Long,
    val mode: Int,
) {
    val remoteUrl: String get() = urlToDownload
    val relativePath: String get() = localRelativePath
    val hashId: String get() = etag
    val size: Long get() = expectedSize
}
