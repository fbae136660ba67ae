/*
 * A settings card: an optional title over its buttons, in the array's order.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class SettingsViewGroup(
    @SerializedName("buttons") val buttons: Array<SettingsViewButton>,
    @SerializedName("title") val title: String?,
)
