package fi.selbenix.maggio.library.billing.operations

import android.app.Activity
import fi.selbenix.maggio.library.billing.PurchaseManager

/**
 * The restorer the settings page uses. Each configure replaces it; null until the library
 * activity has configured it.
 */
object IapRestorerHolder {
    var iapRestorer: IapRestorer? = null
        private set

    fun configure(
        isMaggioEnabled: Boolean,
        isNewsPaywallEnabled: Boolean,
        purchaseManager: PurchaseManager?,
        activityProvider: () -> Activity?,
    ) {
        iapRestorer = IapRestorer(isMaggioEnabled, isNewsPaywallEnabled, purchaseManager, activityProvider)
    }
}
