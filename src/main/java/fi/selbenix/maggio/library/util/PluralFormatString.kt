/*
 * Picks a plural form by count and puts the count into it.
 */
package fi.selbenix.maggio.library.util

import com.google.gson.annotations.SerializedName

/**
 * A text with a form for zero, one and other counts; "%d" in it takes the count.
 */
data class PluralFormatString(
    @SerializedName("zero") val zero: String?,
    @SerializedName("one") val one: String?,
    @SerializedName("other") val other: String,
) {
    fun format(count: Int): String {
        // A missing zero or one form falls back to other: with zero null and other "%d issues",
        // format(0) gives "0 issues".
        val text = when (count) {
            0 -> zero
            1 -> one
            else -> null
        } ?: other
        return text.replace("%d", count.toString())
    }
}
