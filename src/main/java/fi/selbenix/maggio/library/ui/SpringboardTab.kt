/*
 * Identifies a springboard tab by a string and its product tags, serializable for passing around.
 * equals and hashCode compare the tag array by content, because a data class compares arrays by
 * identity.
 */
package fi.selbenix.maggio.library.ui

import java.io.Serializable

data class SpringboardTab(val identifier: String, val productTags: Array<String>) : Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpringboardTab

        if (identifier != other.identifier) return false
        if (!productTags.contentEquals(other.productTags)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + productTags.contentHashCode()
        return result
    }
}
