/*
 * Describes the privacy-policy prompt read by Gson. Its version selects the per-version consent
 * keys.
 */
package fi.selbenix.maggio.library.model

import com.google.gson.annotations.SerializedName

data class PrivacyPolicyPrompt(
    @SerializedName("title")
    private val title: String,
    @SerializedName("change_button_title")
    private val changeButtonTitle: String,
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("version")
    val version: Int
) {
    /**
     * Builds a new UI config from the two private title fields on each access.
     */
    val consentUIConfig: PrivacyPolicyChangeConsentUIConfig
        get() = PrivacyPolicyChangeConsentUIConfig(
            title,
            changeButtonTitle
        )
}
