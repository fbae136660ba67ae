/*
 * One URL query item; a null value means the item had no '='.
 */
package fi.selbenix.common.extensions

data class QueryKeyValuePair(
        val key: String,
        val value: String?
)
