/*
 * Shows entitlement alerts through AlertPresenter once a context is available, and holds the
 * latest batch while the context is null.
 */
package fi.selbenix.maggio.library.ui

import android.content.Context
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.common.ui.AlertPresenter
import fi.selbenix.maggio.library.entitlements.EntitlementsWorkerEntitlementsProvider
import kotlin.properties.Delegates

public class EntitlementsAlertsCoordinator : EntitlementsWorkerEntitlementsProvider.EntitlementsAlertsListener {
    /**
     * Each assignment of a non-null context presents whatever pendingAlerts holds at that moment.
     */
    public var context: Context? by Delegates.observable<Context?>(null) { _, _, newValue ->
        if (newValue == null) {
            return@observable
        }
        pendingAlerts?.let { alerts ->
            AlertPresenter.presentAlerts(newValue, alerts)
        }
    }
    public var pendingAlerts: List<AlertDescription>? = null

    override fun alertsUpdated(alerts: List<AlertDescription>) {
        context?.let { context ->
            AlertPresenter.presentAlerts(context, alerts)
        } ?: run {
            // Only the most recent batch is kept, so an undelivered earlier batch is replaced.
            pendingAlerts = alerts
        }
    }
}
