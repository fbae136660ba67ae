/*
 * Holds the ordered springboard tabs as a serializable value. Equality and hashing walk the
 * array's contents, so instances with equal tabs in the same order match.
 */
package fi.selbenix.maggio.library.ui

import java.io.Serializable

data class SpringboardTabsInfo(val productTags: Array<SpringboardTab>) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpringboardTabsInfo

        if (!productTags.contentEquals(other.productTags)) return false

        return true
    }

    override fun hashCode(): Int {
        return productTags.contentHashCode()
    }
}
