package fi.selbenix.maggio.library.io.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.maggio.library.paywall.MeterDisplayConfig

/**
 * The meter: free articles per period of meter_period_days; none free when the config has no meter.
 */
data class PaywallConfiguration(
    @SerializedName("display") val paywallDisplayConfiguration: PaywallDisplayConfiguration?,
    @SerializedName("meter_free_articles") val freeArticlesPerPeriod: Int? = null,
    @SerializedName("meter_period_days") val periodDays: Int? = null,
    @SerializedName("meter_display") val meterDisplayConfig: MeterDisplayConfig? = null,
)
