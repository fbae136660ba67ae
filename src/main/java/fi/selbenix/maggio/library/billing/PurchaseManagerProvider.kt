/*
 * Stores the product identifiers given to configure and builds PurchaseManager instances from
 * them. configure has to run before productDetailManager; until then, or when all three
 * identifiers are null, productDetailManager returns null.
 */
package fi.selbenix.maggio.library.billing

import android.app.Activity

object PurchaseManagerProvider {
    private var singleProductIdentifier: String? = null
    private var bundleProductIdentifier: String? = null
    private var subscriptionProductIdentifiers: Array<String>? = null

    /**
     * Each call replaces all three identifiers, so an argument left out resets its identifier to
     * null.
     */
    fun configure(
        singleProductIdentifier: String? = null,
        bundleProductIdentifier: String? = null,
        subscriptionProductIdentifiers: Array<String>? = null
    ) {
        this.singleProductIdentifier = singleProductIdentifier
        this.bundleProductIdentifier = bundleProductIdentifier
        this.subscriptionProductIdentifiers = subscriptionProductIdentifiers
    }

    /**
     * Creates a new PurchaseManager on every call, passing the stored identifiers, the events, the
     * listener and a fixed false argument.
     */
    fun productDetailManager(
        activity: Activity,
        events: PurchaseManager.Events,
        listener: PurchaseManager.Listener? = null
    ): PurchaseManager? =
        if (singleProductIdentifier == null && bundleProductIdentifier == null && subscriptionProductIdentifiers == null) null else
            PurchaseManager(
                activity,
                singleProductIdentifier,
                bundleProductIdentifier,
                subscriptionProductIdentifiers,
                events,
                false,
                listener
            )

}
