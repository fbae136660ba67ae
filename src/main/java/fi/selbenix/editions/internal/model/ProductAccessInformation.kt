/*
 * getDescription gives null for a null tag or for a tag without an entry; lookups are exact and
 * case-sensitive.
 */
package fi.selbenix.editions.internal.model

/**
 * Per-product texts shown to a signed-in user without access, keyed by product tag.
 */
class ProductAccessInformation(private val descriptions: Map<String, Description>) {
    data class Description(val message: String?, val actionTitle: String?, val actionUrl: String?)

    fun getDescription(productTag: String?): Description? = productTag?.let { descriptions[it] }
}
