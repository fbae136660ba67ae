/*
 * Decides whether the user may read issues, using subscription data that a purchase-verification
 * server returns for the products the device reports as purchased. The constructor restores the
 * last server response from a cache file and re-parses it against the current purchases.
 * verifyEntitlements asks the gateway for fresh data. On success it stores the response, caches
 * the raw body and tells registered listeners; on failure it reports the error to them. A counter
 * tags each request so that only the newest result is applied. Access to everything, to a product
 * or to an issue gets the same answer: a valid subscription grants it.
 */
package fi.selbenix.maggio.library.entitlements

import fi.selbenix.ads.interfaces.IAppdataNetworking
import fi.selbenix.common.Helpers
import fi.selbenix.editions.internal.catalog.CatalogEntry
import fi.selbenix.editions.internal.entitlements.EntitlementsSource
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.editions.internal.model.IapProducts
import fi.selbenix.maggio.library.billing.SimpleIapProduct
import java.io.File
import java.net.URL
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

class IapVerifyEntitlementsProvider(
    iapVerifyUrl: URL,
    appdataNetworking: IAppdataNetworking,
    private val iapProducts: IapProducts,
    private val purchasedProductsGateway: PurchasedProductsGateway,
    private val cacheFile: File,
) : IssueAccessInformationProvider, IapTokenProvider {

    private val iapVerifyGateway = IapVerifyNetworkGateway(iapVerifyUrl, appdataNetworking)
    private val listeners = mutableListOf<IssueAccessInformationProvider.Listener>()
    /**
     * Null means no verified data: it is set from the cache in init, replaced on network success
     * and cleared when no purchases are reported.
     */
    private var activeProducts: IapVerifyResponse? = null
    /**
     * Incremented for each request. Callbacks compare their captured value with it, so if requests
     * 1 and 2 overlap, the late result of 1 sees 1 != 2 and is dropped.
     */
    private var promiseCounter = 0

    init {
        // Runs during construction, so purchasedProductsGateway must already be usable; access
        // queries can then answer before any network call.
        loadCachedEntitlements()
    }

    fun verifyEntitlements(completion: (() -> Unit)? = null) {
        startNetworkUpdate(completion)
    }

    fun currentSubscriptionProduct(): SubscriptionProduct? {
        return activeProducts?.subscriptions?.firstOrNull { it.isValid() }
    }

    /**
     * Returns one entry per configured subscription product, replaced by a PURCHASED entry when
     * the response holds a valid subscription with the same id. Example: configured A and B, with
     * A valid and B invalid in the response, gives A PURCHASED and B UNKNOWN. Response products
     * that are not configured are left out.
     */
    fun getAllProducts(): List<SimpleIapProduct> {
        val subscriptionItems = iapProducts.subscriptionProducts?.map {
            SimpleIapProduct(it.identifier, SimpleIapProduct.State.UNKNOWN)
        } ?: emptyList()

        val activeSubscriptionItems = activeProducts?.subscriptions?.asSequence()?.map {
            SimpleIapProduct(it.productId, if (it.isValid()) SimpleIapProduct.State.PURCHASED else SimpleIapProduct.State.UNKNOWN)
        }?.filter {
            it.state == SimpleIapProduct.State.PURCHASED
        }?.toList() ?: emptyList()

        return subscriptionItems.map { subscription ->
            activeSubscriptionItems.find { it.id == subscription.id } ?: subscription
        }
    }

    internal fun cacheProducts(string: String) {
        // Stores the raw response body, the same text loadCachedEntitlements parses at startup.
        Helpers.saveStringToDisk(cacheFile, string)
    }

    private fun deleteCachedProducts() {
        activeProducts = null
        cacheProducts("")
    }

    private fun forgetExistingProductInformation(completion: (() -> Unit)? = null) {
        // With nothing known, neither the listeners nor the completion callback are called.
        if (activeProducts == null) return

        deleteCachedProducts()
        notifyListenersOfSuccess()
        completion?.invoke()
    }

    private fun startNetworkUpdate(completion: (() -> Unit)? = null) {
        val descriptions = purchasedProductsGateway.getPurchasedProducts()

        // No purchases means no server call; any earlier data is dropped instead.
        if (descriptions == null || descriptions.isEmpty) {
            forgetExistingProductInformation(completion)
        } else {
            getProductInformation(descriptions, completion)
        }
    }

    private fun getProductInformation(
        productDescriptions: InAppPurchaseDescriptions,
        completion: (() -> Unit)? = null
    ) {
        promiseCounter++
        val inFlightPromiseID = promiseCounter

        // Only the most recent request may update state or report results
        iapVerifyGateway
            .purchasedProducts(productDescriptions)
            .successUi {
                if (inFlightPromiseID == promiseCounter) {
                    // The raw body travels with the parsed response so it can be cached and parsed
                    // again later.
                    val (entitlements, originalString) = it
                    activeProducts = entitlements
                    cacheProducts(originalString)
                    notifyListenersOfSuccess()
                    completion?.invoke()
                }
            }
            .failUi {
                // An error leaves activeProducts as it was, so the last known data keeps answering
                // queries.
                if (inFlightPromiseID == promiseCounter) {
                    notifyListenersOfError(it)
                    completion?.invoke()
                }
            }
    }

    private fun loadCachedEntitlements() {
        val cachedBodyString = Helpers.loadStringFromDisk(cacheFile) ?: return
        // The cached body is parsed against the current purchase descriptions; if either is
        // missing, activeProducts stays null.
        val cachedDescriptions = purchasedProductsGateway.getPurchasedProducts() ?: return

        activeProducts = IapVerifyResponse.response(cachedBodyString, cachedDescriptions)
    }

    // MARK: - Listener stuff

    internal fun notifyListenersOfSuccess() {
        // Iterates over a copy so a listener may add or remove listeners inside its callback.
        listeners.toList().forEach {
            it.issueAccessInformationProviderDidUpdateAccessInformation(this)
        }
    }

    internal fun notifyListenersOfError(error: Exception) {
        listeners.toList().forEach {
            it.issueAccessInformationUpdateDidFailWithError(this, error)
        }
    }

    // MARK: - IssueAccessInformationProvider

    override val identifier = EntitlementsSource.IAP

    override fun addAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        // Ignores duplicates, so each listener is notified once per update.
        if (!listeners.contains(listener)) {
            listeners += listener
        }
    }

    override fun removeAccessInformationUpdatesListener(listener: IssueAccessInformationProvider.Listener) {
        listeners.remove(listener)
    }

    override fun accessToEverything(): IssueAccess {
        val subscriptions = activeProducts?.subscriptions ?: return IssueAccess.NO_ACCESS
        val validSubscription = subscriptions.find { it.isValid() }

        return if (validSubscription == null) {
            // An expired subscription with none valid starts a refresh but still returns NO_ACCESS
            // now; listeners hear the new result later. Repeated calls start repeated requests,
            // and only the last one is applied.
            if (subscriptions.find { it.hasExpired } != null) {
                startNetworkUpdate()
            }
            IssueAccess.NO_ACCESS
        } else {
            IssueAccess.HAS_ACCESS
        }
    }

    /**
     * The tag is ignored; any valid subscription covers every product.
     */
    override fun accessToProduct(productTag: String): IssueAccess {
        return accessToEverything()
    }

    override fun accessToIssue(catalogEntry: CatalogEntry): IssueAccess {
        return accessToEverything()
    }

    /**
     * Signed token from the last response, or null without data.
     */
    override fun getSignedToken() = activeProducts?.toks
}
