/*
 * Keeps the user's entitlements (access flags, JWT, analytics and alerts) from a worker endpoint,
 * caches the raw JSON to a file and reloads it on construction. Access queries first call
 * refreshEntitlementsIfExpired. Every network refresh goes through startNetworkUpdate, which needs
 * a bearer token or basic auth, and then fetchEntitlements, where a counter lets only the newest
 * response change state. A success replaces the observed entitlements, rewrites the cache, stores
 * any refreshed bearer token and then notifies access listeners and queued JWT callbacks. A
 * failure notifies the listeners and fails the queued callbacks.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Helpers
import fi.selbenix.common.appconfig.AlertDescription
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.EntitlementsSource
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.editions.internal.entitlements.JwtProvider
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import java.io.File
import java.net.URL
import java.util.UUID
import kotlin.properties.Delegates

class EntitlementsWorkerEntitlementsProvider(
    entitlementsWorkerUrl: URL,
    appdataNetworking: IAppdataNetworking,
    private val bearerTokenGateway: TokenGateway,
    private val basicAuthGateway: BasicAuthGateway,
    private val cacheFile: File
) : IssueAccessInformationProvider, JwtProvider {

    override val identifier: EntitlementsSource
        get() = EntitlementsSource.LOGIN

    private val entitlementsGateway: EntitlementsWorkerNetworkGateway =
            EntitlementsWorkerNetworkGateway(entitlementsWorkerUrl, appdataNetworking)

    private val listeners: MutableList<IssueAccessInformationProvider.Listener> = mutableListOf()
    private val analyticsListeners: MutableList<EntitlementsAnalyticsDataListener> =
            mutableListOf()
    private val alertsListeners: MutableList<EntitlementsAlertsListener> = mutableListOf()

    /**
     * These are completions from provideValidJwt that wait for the next outcome. Each is invoked
     * once and then the whole list is cleared.
     */
    private val waitingJwtRequestCallbacks: MutableList<(result: String?, error: JwtProvider.Exception?) -> Unit> = mutableListOf()
    /**
     * This is incremented for each fetch. A response applies only if its captured count still
     * equals this. For example, if fetches 1 and 2 overlap, fetch 1's result is dropped even when
     * it arrives last.
     */
    private var promiseCounter = 0
    /**
     * This is false while a fetch is pending and true after the newest fetch succeeds.
     * jwtHasExpiredOrIsInvalid refetches only while it is false.
     */
    private var refreshedJwt: Boolean = false

    /**
     * Every assignment, including null, pushes analytics (possibly null) to analytics listeners.
     * Alerts listeners are called only when the new value carries alerts.
     */
    private var entitlements: ExpiringEntitlements? by Delegates.observable(
        initialValue = null,
        onChange = { _, _, _ ->
            analyticsListeners.forEach { it.analyticsDataUpdated(entitlements?.analytics) }
            entitlements?.alerts?.let { alerts ->
                alertsListeners.forEach { it.alertsUpdated(alerts) }
            } ?: Unit
        })

    init {
        // This runs during construction, when no listeners exist yet, so the observer reaches
        // nobody.
        loadCachedEntitlements()
    }

    private fun cacheEntitlementsData(entitlementsJSON: String) {
        Helpers.saveStringToDisk(file = cacheFile, string = entitlementsJSON)
    }

    private fun deleteCachedEntitlements() {
        entitlements = null
        cacheEntitlementsData("")
    }

    private fun fetchEntitlements(bearerToken: String?, basicAuth: String?) {
        // Capturing the incremented count lets the callbacks detect whether a newer fetch started
        // meanwhile.
        val promiseCount = ++promiseCounter
        refreshedJwt = false
        // The current JWT is sent even if it has expired. The Kovenant successUi and failUi
        // callbacks run on the UI thread.
        entitlementsGateway.entitlements(bearerToken, entitlements?.jwt, basicAuth).successUi {

            // Only the most recent request may update the state
            if (promiseCount == promiseCounter) {
                refreshedJwt = true
                // The response is paired with its raw JSON. The JSON is cached so that
                // loadCachedEntitlements can parse it again later.
                val (entitlementsResult, entitlementsJSON) = it
                this@EntitlementsWorkerEntitlementsProvider.entitlements = ExpiringEntitlements.fromResponse(entitlementsResult)
                cacheEntitlementsData(entitlementsJSON)

                // Only a non-null refreshed token replaces the stored bearer token.
                entitlementsResult.refreshedToken?.apply {
                    bearerTokenGateway.token = this
                }
                notifyListenersOfSuccess()
            }
        }.failUi {
            // Stale failures are ignored, so queued JWT callbacks wait for the newest request's
            // outcome.
            if (promiseCount == promiseCounter) {
                notifyListenersOfError(it)
            }
        }
    }

    /**
     * This yields the JWT only when entitlements exist and have not expired.
     */
    private fun getUnexpiredJwt(): String? =
        if (entitlements == null || entitlements!!.hasExpired) {
            null
        } else {
            entitlements?.jwt
        }

    private fun loadCachedEntitlements() {
        // A missing cache or an unparsable one returns early, leaving entitlements null.
        val entitlementsJSONString: String = Helpers.loadStringFromDisk(cacheFile)
                ?: return

        val entitlementsResponse = EntitlementsWorkerResponse.response(entitlementsJSONString)
                ?: return

        entitlements = ExpiringEntitlements.fromResponse(entitlementsResponse)
    }

    private fun notifyListenersOfError(exception: Exception) {
        // The loop iterates a copy, so a listener may remove itself inside its callback.
        listeners.toList().forEach {
            it.issueAccessInformationUpdateDidFailWithError(this, exception)
        }
        notifyWaitingJwtRequestingCallbacks(result = null, error = JwtProvider.Exception("could not get token"))
    }

    private fun notifyListenersOfSuccess() {
        listeners.toList().forEach { it.issueAccessInformationProviderDidUpdateAccessInformation(this) }
        notifyWaitingJwtRequestingCallbacks(result = entitlements?.jwt, error = null)
    }

    private fun notifyWaitingJwtRequestingCallbacks(result: String?, error: JwtProvider.Exception?) {
        waitingJwtRequestCallbacks.toList().forEach {
            it.invoke(result, error)
        }
        waitingJwtRequestCallbacks.clear()
    }

    /**
     * The update proceeds when entitlements expired, when they are missing and startIfMissing is
     * set, or when force is set. For example, with nothing loaded and defaults, expired is false
     * (null maps to false) and noEntitlements is true but startIfMissing is false, so
     * completion(false) runs and nothing is fetched.
     */
    private fun refreshEntitlementsIfExpired(startIfMissing: Boolean = false,
                                             force: Boolean = false,
                                             completion: ((updateStarted: Boolean) -> Unit)? = null) {
        val expiredEntitlements = entitlements?.hasExpired ?: false
        val noEntitlements = entitlements == null
        if (!expiredEntitlements && (!noEntitlements || !startIfMissing) && !force) {
            completion?.invoke(false)
            return
        }

        val started = startNetworkUpdate()
        completion?.invoke(started)
    }

    private fun startNetworkUpdate(): Boolean {
        val bearerToken = bearerTokenGateway.token
        val basicAuth = basicAuthGateway.basicAuth
        // With no credential at all, any held entitlements are dropped and notified instead of
        // fetching.
        if (bearerToken == null && basicAuth == null) {
            forgetOldEntitlements()
            return false
        }
        fetchEntitlements(bearerToken, basicAuth)
        return true
    }

    /**
     * The answer comes from current state immediately. A refresh started here affects only later
     * calls.
     */
    override fun accessToEverything(): IssueAccess {
        refreshEntitlementsIfExpired()
        return if (entitlements?.entitlements?.accessToEverything == true) {
            IssueAccess.HAS_ACCESS
        } else {
            IssueAccess.NO_ACCESS
        }
    }

    /**
     * Every issue gets the same all-or-nothing answer.
     */
    override fun accessToIssue(catalogEntry: CatalogEntry): IssueAccess = accessToEverything()

    override fun accessToProduct(productTag: String): IssueAccess {
        refreshEntitlementsIfExpired()

        val accessToProducts: List<String>? = entitlements?.entitlements?.accessToProducts
        // A product missing from the list falls back to the everything flag.
        return if (accessToProducts != null && accessToProducts.contains(productTag)) {
            IssueAccess.HAS_ACCESS
        } else {
            accessToEverything()
        }
    }

    override fun addAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        // Duplicate registrations are ignored; the same check applies to the other two listener
        // lists.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun addAlertsListener(listener: EntitlementsAlertsListener) {
        if (!alertsListeners.contains(listener)) {
            alertsListeners.add(listener)
        }
    }

    fun addAnalyticsDataListener(listener: EntitlementsAnalyticsDataListener) {
        if (!analyticsListeners.contains(listener)) {
            analyticsListeners.add(listener)
        }
    }

    /**
     * With force set, a fetch starts whenever credentials exist, regardless of expiry.
     */
    fun forceRefreshOfEntitlements(completion: ((updateStarted: Boolean) -> Unit)? = null) {
        refreshEntitlementsIfExpired(true, true, completion)
    }

    /**
     * When entitlements already exist, they are cleared and notified as a success. Listeners and
     * waiting JWT callbacks then see a null JWT with no error.
     */
    fun forgetOldEntitlements() {
        if (entitlements == null) return
        deleteCachedEntitlements()
        notifyListenersOfSuccess()
    }

    val analyticsData: Map<*, *>? get() = entitlements?.analyticsData

    override fun getJwt(): String? = entitlements?.jwt

    fun getLegacyAnalyticsData(): AnalyticsEntitlements? = entitlements?.analytics

    /**
     * This does nothing.
     */
    override fun jwtDoesNotProvideEntitlements(uuid: UUID?) {}

    override fun jwtHasExpiredOrIsInvalid() {
        // It skips the refetch when the newest fetch already succeeded.
        if (!refreshedJwt) {
            startNetworkUpdate()
        }
    }

    /**
     * The completion is queued first so both paths below resolve it through the shared notifier.
     * With an unexpired JWT, it and any earlier waiting callbacks receive that JWT at once.
     */
    override fun provideValidJwt(uuid: UUID?, completion: (result: String?, error: JwtProvider.Exception?) -> Unit) {
        waitingJwtRequestCallbacks.add(completion)
        getUnexpiredJwt()?.apply {
            notifyWaitingJwtRequestingCallbacks(result = this, error = null)
            return
        }
        // If entitlements were held, forgetOldEntitlements inside startNetworkUpdate has already
        // resolved the callbacks with a null result. This call then finds the list empty.
        if (!startNetworkUpdate()) {
            notifyWaitingJwtRequestingCallbacks(result = null, error = JwtProvider.Exception("could not start update"))
        }
    }

    /**
     * This fetches only when entitlements are missing or expired.
     */
    fun refreshEntitlements(completion: ((updateStarted: Boolean) -> Unit)? = null) {
        refreshEntitlementsIfExpired(true, false, completion)
    }

    fun refreshEntitlementsIgnoringExpiry() {
        startNetworkUpdate()
    }

    override fun removeAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        listeners.remove(listener)
    }

    fun removeAlertsListener(listener: EntitlementsAlertsListener) {
        alertsListeners.remove(listener)
    }

    fun removeAnalyticsDataListener(listener: EntitlementsAnalyticsDataListener) {
        analyticsListeners.remove(listener)
    }

    fun userSignIn() {
        refreshEntitlementsIgnoringExpiry()
    }

    fun userSignOut() {
        forgetOldEntitlements()
        // The refetch uses whatever credentials remain. Without any, forgetOldEntitlements returns
        // early because entitlements are already null.
        refreshEntitlementsIgnoringExpiry()
    }

    interface EntitlementsAnalyticsDataListener {
        fun analyticsDataUpdated(analyticsData: AnalyticsEntitlements?)
    }

    interface EntitlementsAlertsListener {
        fun alertsUpdated(alerts: List<AlertDescription>)
    }

}
