/*
 * Keeps a login-based entitlement authorization in memory, answers access queries from it and
 * refreshes it through DistNetworkGateway. On construction a cached response is read from
 * cacheFile on the background executor and applied on the main executor, unless a network result
 * has already set an authorization. Each network update takes a new counter value, so only the
 * latest request's success or failure is handled. A handled success writes the serialized response
 * back to the cache and notifies listeners and any callers waiting for an authorization blob. An
 * invalid-credentials failure or a BAD_CREDENTIALS result signs out, which clears product access
 * and empties the cache.
 */
package fi.selbenix.editions.internal.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.DistAuthorizationResponseProcessor.Result
import fi.selbenix.editions.internal.entitlements.DistNetworkGateway.Error
import fi.selbenix.editions.internal.model.ProductAccessInformationProvider
import java.io.File
import java.net.URL
import java.util.concurrent.Executor
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

internal class DistEntitlementsProvider(
    private val httpAuthorizationProvider: () -> String?,
    private val maggioTokenProvider: () -> String?,
    private val onClearAuthorization: (() -> Unit)?,
    private val onTokenAuthorizationReceived: ((String) -> Unit)?,
    issuesAuthorizationUrl: URL,
    appdataNetworking: IAppdataNetworking,
    private val jwtProvider: JwtProvider?,
    private val responseProcessor: DistAuthorizationResponseProcessor,
    private val cacheFile: File,
    private val mainThreadExecutor: Executor,
    private val backgroundExecutor: Executor
) : IssueAccessInformationProvider, AuthorizationBlobProvider {
    private val entitlementsGateway =
        DistNetworkGateway(
            httpAuthorizationProvider = httpAuthorizationProvider,
            maggioTokenProvider = maggioTokenProvider,
            distUrl = issuesAuthorizationUrl,
            appdataNetworking = appdataNetworking,
            jwtProvider = jwtProvider,
            resultExecutor = mainThreadExecutor,
            workExecutor = backgroundExecutor,
        )
    /**
     * Null means the access state is unknown. It is replaced on every handled response and set
     * back to null by sign-out.
     */
    private var authorization: DistAuthorization? = null
    private val productAccessInformationProvider = ProductAccessInformationProvider
    private val listeners = mutableListOf<IssueAccessInformationProvider.Listener>()
    private val waitingAuthorizationBlobCallbacks = mutableListOf<(String?, Exception?) -> Unit>()
    /**
     * Numbers each started network request so that late results from older requests can be
     * recognised and ignored.
     */
    private var promiseCounter: Int = 0

    init {
        loadCachedAuthorization()
    }

    override val identifier: EntitlementsSource = EntitlementsSource.LOGIN

    private fun cacheEntitlementsData(response: String) {
        backgroundExecutor.execute {
            Helpers.saveStringToDisk(cacheFile, response)
        }
    }

    /**
     * Overwrites the cache file with an empty string instead of deleting it. The in-memory
     * authorization is cleared at once, before the write finishes.
     */
    private fun deleteCachedEntitlements() {
        authorization = null
        cacheEntitlementsData("")
    }

    /**
     * After clearing local state, a new request is started so listeners receive the state that
     * follows sign-out.
     */
    fun onSignOut() {
        signOut()
        startNetworkUpdate()
    }

    fun refreshEntitlements() {
        // Skips the network while a current, unexpired authorization exists.
        if (authorization == null || authorization?.hasExpired == true) {
            startNetworkUpdate()
        }
    }

    fun refreshEntitlementsIgnoringExpiry() {
        startNetworkUpdate()
    }

    fun refreshEntitlements(purchaseDetails: String) {
        startNetworkUpdate(purchaseDetails)
    }

    private fun handleResponse(response: DistAuthorizationResponse, isLoadingCached: Boolean?) {
        // The authorization is stored before the result is checked. A BAD_CREDENTIALS result then
        // sets it back to null through signOut.
        authorization = response.authorization
        val result = responseProcessor.processResponse(response, isLoadingCached)
        when (result) {
            // Only an OK result with a non-blank bearer token forwards that token to the callback.
            Result.OK -> response.maggioBearerToken?.let { token ->
                if (token.isNotBlank()) onTokenAuthorizationReceived?.invoke(token)
            }
            Result.BAD_CREDENTIALS -> signOut()
            else -> Log.warn { "Could not handle result: $result" }
        }
    }

    private fun loadCachedAuthorization() {
        backgroundExecutor.execute {
            val response = Helpers.loadStringFromDisk(cacheFile)
                ?.let { DistAuthorizationResponseParser.parseResponse(it) }
            mainThreadExecutor.execute {
                // A network response that arrived while the file was being read wins, and the
                // stale cached one is dropped. Waiting blob callbacks receive the cached blob
                // without an expiry check.
                response?.takeIf { authorization == null }?.let {
                    handleResponse(it, isLoadingCached = null)
                    notifyWaitingAuthorizationBlobCallbacks(authorization?.blob, error = null)
                }
            }
        }
    }

    private fun notifyListenersOfError(error: java.lang.Exception) {
        // Iterates over a copy, so a listener may remove itself while being notified.
        listeners.toList().forEach {
            it.issueAccessInformationUpdateDidFailWithError(this, error)
        }
        notifyWaitingAuthorizationBlobCallbacks(null, error)
    }

    private fun notifyListenersOfSuccess() {
        listeners.toList().forEach {
            it.issueAccessInformationProviderDidUpdateAccessInformation(this)
        }
        notifyWaitingAuthorizationBlobCallbacks(authorization?.blob, null)
    }

    private fun notifyWaitingAuthorizationBlobCallbacks(
        blob: String?,
        error: java.lang.Exception?
    ) {
        // Each waiting callback runs once and is then dropped, whatever the outcome.
        waitingAuthorizationBlobCallbacks.toList().forEach { it.invoke(blob, error) }
        waitingAuthorizationBlobCallbacks.clear()
    }

    private fun resetProductAccessInformation() {
        productAccessInformationProvider.productAccessInformation = null
    }

    private fun signOut() {
        onClearAuthorization?.invoke()
        resetProductAccessInformation()
        deleteCachedEntitlements()
    }

    private fun startNetworkUpdate(purchaseDetails: String? = null) {
        // Only the most recently started request may update the state
        val currentPromiseCounter = promiseCounter + 1
        promiseCounter = currentPromiseCounter

        entitlementsGateway.entitlements(purchaseDetails).successUi { result ->
            // Success
            if (currentPromiseCounter == promiseCounter) {
                handleResponse(result, null)
                cacheEntitlementsData(DistAuthorizationResponseParser.serializeResponse(result))
                notifyListenersOfSuccess()
            }
        }.failUi { result ->
            // Failure
            if (currentPromiseCounter == promiseCounter) {
                // When authentication was tried, the JWT provider is told why the attempt failed.
                // An expired response keeps the authorization and only resets product access.
                if (result.didTryAuthentication) {
                    when (result.error) {
                        Error.ENTITLEMENTS_INVALID -> {
                            jwtProvider?.jwtHasExpiredOrIsInvalid()
                            signOut()
                        }
                        Error.ENTITLEMENTS_EXPIRED -> {
                            jwtProvider?.jwtHasExpiredOrIsInvalid()
                            resetProductAccessInformation()
                        }
                        Error.NO_ENTITLEMENTS -> {
                            jwtProvider?.jwtDoesNotProvideEntitlements(null)
                        }
                        else -> Log.warn { result.toString() }
                    }
                } else {
                    // Without an authentication attempt, only an invalid-entitlements error signs
                    // out.
                    if (result.error == Error.ENTITLEMENTS_INVALID) {
                        signOut()
                    } else {
                        Log.warn { result.error.toString() }
                    }
                }
                // Listeners and waiting blob callbacks get the error in every handled failure
                // case, including after a sign-out.
                notifyListenersOfError(result.error.exception)
            }
        }
    }

    override fun accessToEverything(): IssueAccess =
        when {
            authorization == null -> IssueAccess.UNKNOWN
            authorization!!.entitlements.accessToEverything -> IssueAccess.HAS_ACCESS
            else -> IssueAccess.NO_ACCESS
        }

    override fun accessToIssue(catalogEntry: CatalogEntry): IssueAccess =
        when {
            // The null check comes first, so even a free catalog entry reports UNKNOWN until an
            // authorization exists.
            authorization == null -> IssueAccess.UNKNOWN
            catalogEntry.isAvailableFree -> IssueAccess.HAS_ACCESS
            authorization!!.entitlements.accessToEverything -> IssueAccess.HAS_ACCESS
            authorization!!.entitlements.hasAccessToCatalogEntry(catalogEntry) -> IssueAccess.HAS_ACCESS
            else -> IssueAccess.NO_ACCESS
        }

    override fun accessToProduct(productTag: String) =
        when {
            authorization == null -> IssueAccess.UNKNOWN
            authorization!!.entitlements.hasAccessToAllOfProduct(productTag) -> IssueAccess.HAS_ACCESS
            else -> IssueAccess.NO_ACCESS
        }

    override fun addAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        // Adds the listener only if it is not already registered, so each listener is notified
        // once per update.
        listeners.takeUnless { it.contains(listener) }?.add(listener)
    }

    override fun removeAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        listeners.remove(listener)
    }

    /**
     * An unexpired blob is returned synchronously. Otherwise the completion is queued and a
     * network update is started. The completion later fires from a handled success or failure, or
     * from the cached load if that applies first.
     */
    override fun authorizationBlob(completion: (String?, Exception?) -> Unit) {
        authorization?.let {
            if (!it.hasExpired) {
                completion.invoke(it.blob, null)
                return
            }
        }
        waitingAuthorizationBlobCallbacks.add(completion)
        startNetworkUpdate()
    }
}
