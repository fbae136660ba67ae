/*
 * Runs the paywall's purchase manager against a stubbed BillingClient and the local server. First,
 * with no store purchases, a purchase attempt and a restore must give an empty result and no
 * error. Then a test purchase is added, and a restore must send its token to the verify endpoint
 * while access to everything stays ungranted. Test purchases live in the BillingClient stub's
 * static data, so tearDown clears them after each test.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions
import fi.selbenix.maggio.library.entitlements.IapVerifyEntitlementsProviderHolder
import fi.selbenix.maggio.library.paywall.PaywallIapContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The config's subscription is fetched from the store; buying it ends unpaid and a restore finds
 * nothing. A purchase the store holds is sent to IAP verification, which refuses it, so it gives
 * no access.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PurchasesJobTest {
    private val server = LocalServer.start()
    /**
     * Must match the subscription id in the served config, as the waits below look the product up
     * by it.
     */
    private val product = "com.ctinsider.newsapp.monthly"

    @After
    fun tearDown() {
        server.stop()
        BillingClient.clearTestData()
    }

    @Test
    fun purchaseEndsUnpaidAndVerificationRefuses() {
        Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        var restored: InAppPurchaseDescriptions? = null
        // The restore callback sets restored, which is how the test learns that a restore has
        // finished.
        val iap = PaywallIapContext({ true }) { descriptions, _ -> restored = descriptions }
        val errors = mutableListOf<String>()
        iap.setPurchaseErrorListener(object : PaywallIapContext.PurchaseErrorListener {
            override fun onPurchaseError(productIdentifier: String) { errors += productIdentifier }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Product details arrive asynchronously, hence the wait for the product before buying.
        val manager = PurchaseManagerProvider.productDetailManager(activity, iap)!!
        assertTrue(Device.idleUntil { iap.productForIdentifier(product) != null })

        // The store's purchase flow ends without a purchase, so nothing completes and a restore finds nothing.
        manager.purchase(iap.productForIdentifier(product)!!)
        manager.restorePurchases()
        assertTrue(Device.idleUntil { restored != null })
        // An empty restore still calls back, with empty descriptions rather than none.
        assertTrue(restored!!.isEmpty)
        assertTrue(errors.isEmpty())

        // The purchase JSON carries only a product id and a token. The token is what the verify
        // request is checked for below.
        BillingClient.addTestPurchase("subs", Purchase("""{"productId": "$product", "purchaseToken": "token-1"}""", "signature"))
        // Reset so the next wait sees this restore's callback, not the earlier one.
        restored = null
        manager.restorePurchases()
        assertTrue(Device.idleUntil { restored != null && server.posts.any { it.path == "/iap/verify" && "token-1" in it.body } })
        // Gives the verification answer time to be handled before access is checked. The false
        // condition always runs the full second.
        Device.idleUntil(timeoutMs = 1000) { false }
        assertNotEquals(IssueAccess.HAS_ACCESS, IapVerifyEntitlementsProviderHolder.iapVerifyEntitlementsProvider.accessToEverything())
        // The restore still lists the store's one subscription even though verification refused
        // it.
        assertEquals(1, restored!!.subscriptions.size)
    }
}
