/*
 * Storage for one ETag string; null stands for none.
 */
package fi.selbenix.editions.internal.model

/**
 * Keeps the ETag of the last issues list downloaded, sent back as If-None-Match.
 */
interface IssuesEtagStore {
    fun getEtag(): String?
    fun setEtag(etag: String?)
}
