/*
 * Gson fills these fields from JSON by name. Snake_case keys such as nag_type, max_version and
 * action_url are mapped by SerializedName, and the nag_type values once, always and always_quit
 * choose the enum case.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * An alert sent by the entitlements worker, read with Gson.
 */
data class AlertDescription(
    val identifier: String,
    val title: String?,
    val buttons: List<Button> = emptyList(),
    @SerializedName("nag_type") val nagType: NagType?,
    @SerializedName("max_version") val maxVersion: Int?,
    val modified: Date?,
) {
    /**
     * Gson calls this no-argument constructor and then sets the fields found in the JSON, so
     * missing keys keep these values, e.g. an empty buttons list.
     */
    private constructor() : this("", null, emptyList(), null, null, null)

    data class Button(val title: String, @SerializedName("action_url") val actionUrl: String?)

    enum class NagType {
        @SerializedName("once") ONCE,
        @SerializedName("always") ALWAYS,
        @SerializedName("always_quit") ALWAYS_QUIT,
    }
}
