package fi.selbenix.maggio.library.ads

import android.content.Context
import android.view.View
import fi.selbenix.ads.AdManager
import fi.selbenix.ads.AdView
import fi.selbenix.ads.SlotAdFlight
import fi.selbenix.common.AdViewContainer
import fi.selbenix.common.AdViewProvider
import fi.selbenix.common.Log

/**
 * Banner ads from the app's own ad server: the banner's ad data names the slot, and the view shows
 * the slot's next ad. A slot with no ad yet gets its view once AdManager reports one.
 */
class RichieAdViewProvider(private val adManager: AdManager) : AdViewProvider {
    override val id = "richie"
    override var context: Context? = null

    // Ads read consent through the persisted ad parameters.
    override fun setIabConsentString(consentString: String) {
        adManager.setGlobalPersistedParameter("iabConsentString", consentString)
    }

    override fun setUsPrivacyConsentString(consentString: String) {
        adManager.setGlobalPersistedParameter("usPrivacyConsentString", consentString)
    }

    override fun createAdView(adData: String, width: Int, height: Int): AdViewContainer? {
        val context = context ?: return null
        return Container(context, adManager, adData)
    }

    private class Container(
        private val context: Context,
        private val adManager: AdManager,
        private val slotName: String
    ) : AdViewContainer, AdManager.SlotListener {
        private var adView: AdView? = null
        private var pendingCallback: (() -> Unit)? = null

        override fun getView(): View? = adView

        override fun preload(onReady: () -> Unit) {
            show(onReady)
        }

        override fun load(onReady: () -> Unit) {
            adManager.logAdDisplayOpportunityEvent(slotName)
            show(onReady)
        }

        /**
         * Without an ad the callback waits for one; the banner stays empty meanwhile.
         */
        private fun show(callback: () -> Unit) {
            if (adView != null) {
                callback()
                return
            }
            val flight = adManager.nextFlightForSlot(slotName)
            if (flight == null) {
                if (pendingCallback == null) adManager.addSlotListener(this)
                pendingCallback = callback
                return
            }
            createView(flight)
            callback()
        }

        private fun createView(flight: SlotAdFlight) {
            val view = AdView(context, adManager, flight)
            adManager.registerAdViewWithSlotAd(view, flight)
            adManager.registerAdView(view, slotName)
            adView = view
        }

        override fun onAdAvailable(slotAdFlight: SlotAdFlight, slotIdentifier: String) {
            if (slotIdentifier == slotName) showPendingAd()
        }

        // Ads already on disk are not announced one by one, only by this.
        override fun onAllAdsDownloaded() {
            showPendingAd()
        }

        private fun showPendingAd() {
            val callback = pendingCallback ?: return
            val flight = adManager.nextFlightForSlot(slotName)
            if (flight == null) {
                Log.debug("No ad for slot $slotName")
                return
            }
            adManager.removeSlotListener(this)
            pendingCallback = null
            createView(flight)
            callback()
        }

        override fun didAppear() {
            adView?.didAppear()
        }

        override fun didDisappear() {
            adView?.didDisappear()
        }

        override fun dispose() {
            if (pendingCallback != null) adManager.removeSlotListener(this)
            pendingCallback = null
            adView?.dispose()
            adView = null
        }
    }
}
