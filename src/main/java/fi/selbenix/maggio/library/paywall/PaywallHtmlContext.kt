/*
 * Builds a JSON snapshot of the paywall's state and runs it as a script in the paywall page's web
 * view, so the page can read the new values once the update event fires.
 */
package fi.selbenix.maggio.library.paywall

import fi.selbenix.ads.MraidWebViewWrapper
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands a paywall page the state it renders: it is set as richie.paywallContext and announced with
 * a "richiePaywallContextUpdated" event.
 */
object PaywallHtmlContext {
    fun updateContext(
        wrapper: MraidWebViewWrapper,
        freeStoriesLeft: Int,
        iapProducts: List<SimpleIapProduct>,
        accessInformationProvider: () -> String,
        userProfile: UserProfile,
        hasAppearedOnCurrentPage: Boolean,
        iapContext: PaywallIapContext?,
    ) {
        // Each product becomes an object of id and state, with the state enum constant's name in
        // lower case.
        val products = JSONArray()
        iapProducts.forEach {
            products.put(JSONObject().put("id", it.id).put("state", it.state.name.lowercase()))
        }
        // A null user name is written as JSONObject.NULL so the key stays present, because
        // JSONObject.put removes a key given a plain null; without an IAP context the restore flag
        // is false.
        val context = JSONObject()
            .put("free_stories_left", freeStoriesLeft)
            .put("iap_products", products)
            .put("access", accessInformationProvider())
            .put("signed_in", userProfile.isAuthenticated)
            .put("user_name", userProfile.userName ?: JSONObject.NULL)
            .put("has_appeared_on_current_page", hasAppearedOnCurrentPage)
            .put("automatic_restore_in_progress", iapContext?.isAutomaticRestoreRunning ?: false)
        // The JSONObject's string form is a valid JavaScript object literal, so it is inlined as
        // is; the global object is created first in case the page has not defined it.
        val script = "window.richie = window.richie || {}; richie.paywallContext = $context; " +
            "window.dispatchEvent(new Event('richiePaywallContextUpdated'));"
        wrapper.evaluateJavascript(script)
    }
}
