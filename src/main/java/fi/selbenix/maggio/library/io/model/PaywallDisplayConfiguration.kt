/*
 * A Gson wrapper for one display section; its field is null when that section is absent.
 */
package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.model.NoNewsAccessPaywallConfiguration

data class PaywallDisplayConfiguration(
    @SerializedName("no_news_access") val noNewsAccessPaywallConfiguration: NoNewsAccessPaywallConfiguration?,
)
