package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName

data class PaywallConfiguration(
    @SerializedName("display") val paywallDisplayConfiguration: PaywallDisplayConfiguration?,
)
