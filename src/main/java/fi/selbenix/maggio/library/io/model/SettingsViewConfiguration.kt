package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

/**
 * Extra cards of the settings page, from the app config.
 */
data class SettingsViewConfiguration(
    @SerializedName("extra_groups") val extraGroups: Array<SettingsViewGroup>?,
)
