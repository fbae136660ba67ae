/*
 * Holds one push topic as Gson reads it from the JSON keys id, auto_enable, name and description.
 */
package fi.selbenix.maggio.library.notifications.config

import com.google.gson.annotations.SerializedName

data class PushNotificationTopic(
    @SerializedName("id") val id: String,

    @SerializedName("auto_enable") private val _autoEnable: Boolean? = false,

    @SerializedName("name") val name: String? = null,

    @SerializedName("description") val description: String? = null,
) {
    /**
     * A null or absent auto_enable reads as false.
     */
    val autoEnable: Boolean
        get() = _autoEnable ?: false
}
