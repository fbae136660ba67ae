package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

/**
 * A link button of an extra settings card; it opens url.
 */
data class SettingsViewButton(
    @SerializedName("title") val title: String,
    @SerializedName("identifier") val identifier: String?,
    @SerializedName("url") val url: String,
)
