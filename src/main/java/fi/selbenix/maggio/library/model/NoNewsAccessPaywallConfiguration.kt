package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

/**
 * Title and text of the alert shown when an article can't be opened; null fields fall back to
 * the app's own strings.
 */
data class NoNewsAccessPaywallConfiguration(
    @SerializedName("title") val title: String?,
    @SerializedName("text") val text: String?,
)
