/*
 * Shows a short toast after a purchase restore, staying silent when an automatic restore fails or
 * finds nothing.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import android.widget.Toast
import com.ctinsider.newsapp.R
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.billing.operations.AutomaticIapRestorer
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions

class SubscriptionRestoreUiNotifier(private val context: android.content.Context, private val automaticIapRestorer: AutomaticIapRestorer? = null) {
    private val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext

    fun notifyUserIfNeeded(descriptions: InAppPurchaseDescriptions?, error: Boolean) {
        // The automatic-restore flag is read and then cleared, so it silences only the one
        // notification that follows it.
        val auto = automaticIapRestorer?.restoringPaywallPurchasesAutomatically ?: false
        automaticIapRestorer?.restoringPaywallPurchasesAutomatically = false
        if (auto && error) {
            return
        }
        // Null descriptions or a null subscription list count as an empty result.
        val emptyResult = descriptions?.subscriptions?.isEmpty() ?: true
        // if there were no descriptions and we were running automatic restore
        // then it is safe to bail since we will not show the error or subscription restored completed UI
        if (emptyResult && auto) {
            return
        }
        // An error outranks an empty result, so a failed manual restore with no subscriptions
        // shows the error text.
        val message = when {
            error -> localeContext.getString(R.string.ui_detail_error_restore)
            emptyResult -> localeContext.getString(R.string.ui_no_subscription_to_restore)
            else -> localeContext.getString(R.string.ui_subscription_restored)
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
