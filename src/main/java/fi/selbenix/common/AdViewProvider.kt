/*
 * A provider gets its Context through the settable context property. It builds containers from an
 * ad data string, possibly returning null, and receives IAB and US privacy consent strings.
 */
package fi.selbenix.common

import android.content.Context

/**
 * Creates banner ads for one ad network, registered under [id]; sizes are in dp.
 */
interface AdViewProvider {
    val id: String
    var context: Context?
    fun createAdView(adData: String, width: Int, height: Int): AdViewContainer?
    fun setIabConsentString(consentString: String)
    fun setUsPrivacyConsentString(consentString: String)
}
