/*
 * Loads product details, starts purchases and restores owned items through a
 * BillingServiceConnector, and reports outcomes to an Events callback. The constructor gives the
 * connector two lambdas. One runs when the connector is ready: it requests single and subscription
 * product details, then notifies the optional Listener. The other receives every purchase update.
 * processPurchase accepts an update only if it matches mActivePurchase, the product set by
 * purchase(). The processForDist flag then sends it either to dist processing, which yields a raw
 * string, or to a refetch of all purchases, which yields parsed entitlements.
 */
package fi.selbenix.maggio.library.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.operations.DistProcessPurchaseResult;
import fi.selbenix.maggio.library.billing.operations.FetchAllPurchasesResult;
import fi.selbenix.maggio.library.billing.operations.ProcessPurchase;
import fi.selbenix.maggio.library.billing.operations.ProductDetails;
import fi.selbenix.maggio.library.billing.operations.RestorePurchases;
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PurchaseManager {
    private final Activity mActivity;
    private final Events mEvents;
    private final String mSingleProductIdentifier;
    private final String mBundleProductIdentifier;
    /**
     * May be null, in which case no subscription details are requested.
     */
    private final String[] mSubscriptionProductIdentifiers;
    /**
     * The product whose purchase flow this manager started. It is set only after startPurchase
     * succeeds and cleared once a matching update has been handled, so it decides which updates
     * processPurchase accepts. Updates that don't match leave it set.
     */
    private InAppBillingProduct mActivePurchase;
    private final BillingServiceConnector mBillingServiceConnector;

    /**
     * The connector delivers the result to the given listener; both a completed purchase and a
     * plain restore use this fetch.
     */
    private void fetchAllPurchases(FetchAllPurchasesResult listener) {
        mBillingServiceConnector.fetchAllPurchases(listener);
    }

    /**
     * Adds whichever of the single and bundle ids are non-null, in that order. If both are null
     * the list is empty, and updateSingleProducts then does nothing.
     */
    private ArrayList<String> getSingleIdentifiers() {
        ArrayList<String> productIdentifiers = new ArrayList<>();
        if (mSingleProductIdentifier != null) {
            productIdentifiers.add(mSingleProductIdentifier);
        }
        if (mBundleProductIdentifier != null) {
            productIdentifiers.add(mBundleProductIdentifier);
        }
        return productIdentifiers;
    }

    /**
     * Every purchase update from the connector arrives here. An unmatched update returns early and
     * does not clear mActivePurchase. For a matched one, the active product is passed to dist
     * processing before the field is cleared, so that call keeps its own reference.
     */
    private void processPurchase(BillingResult result, List<Purchase> purchases, boolean inDistOnly) {
        if (!purchaseMatchesExpectedPurchase(purchases)) {
            // This purchase (if happened) was not initiated via our code, so ignore.
            return;
        }

        if (inDistOnly) {
            processPurchaseForDist(mActivePurchase, result, purchases);
        } else {
            processPurchaseResult(result);
        }

        // Once cleared, a later update for the same product is treated as not ours until
        // purchase() runs again.
        mActivePurchase = null;
    }

    /**
     * ITEM_ALREADY_OWNED counts as success just like OK. Both refetch all purchases, so
     * onPurchaseCompleted carries the full set of entitlements rather than only the new one. A
     * failed refetch reports onPurchaseFailed even when the billing result itself was OK.
     */
    private void processPurchaseResult(BillingResult result) {
        switch (ProcessPurchase.preCheckPurchaseResult(result)) {
            case OK:
            case ITEM_ALREADY_OWNED:
                fetchAllPurchases(new FetchAllPurchasesResult() {
                    @Override
                    public void fetchedSuccessfully(InAppPurchaseDescriptions descriptions) {
                        mEvents.onPurchaseCompleted(descriptions);
                    }

                    @Override
                    public void fetchFailed() {
                        mEvents.onPurchaseFailed();
                    }
                });
                break;
            case CANCELED:
                mEvents.onPurchaseCanceled();
                break;
            default:
                mEvents.onPurchaseFailed();
        }
    }

    /**
     * Accepts an update only when it holds exactly one purchase with exactly one SKU, and that SKU
     * equals the active product's identifier. For example, one purchase with SKUs [x, y] is
     * rejected even if x is the active product.
     */
    private boolean purchaseMatchesExpectedPurchase(List<Purchase> purchases) {
        if (mActivePurchase == null) {
            // If we're not actually purchasing anything, this is IAP for sure not initiated by us.
            return false;
        }
        if (purchases == null) {
            // No purchases at all, meaning this is not initiated by us.
            return false;
        }
        if (purchases.size() != 1) {
            return false;
        }
        ArrayList<String> productIdentifiers = purchases.get(0).getSkus();
        if (productIdentifiers.size() != 1) {
            // Only a purchase of exactly one product can match.
            return false;
        } else {
            // Make sure that the purchased identifier is what we expect.
            return productIdentifiers.get(0).equals(mActivePurchase.identifier);
        }
    }

    private void updateSingleProducts() {
        ArrayList<String> productIdentifiers = getSingleIdentifiers();
        // With neither identifier set, both the query and the updating event are skipped.
        if (productIdentifiers.size() > 0) {
            mEvents.onSingleProductsUpdating();
            mBillingServiceConnector.updateProductDetails("inapp", productIdentifiers,
                    new ProductDetails.UpdateProductsResult() {
                        @Override
                        public void productsUpdated(ArrayList<InAppBillingProduct> updatedProducts) {
                            // The bundle is requested together with the single product in one
                            // inapp query, so it is picked out here by identifier. A null bundle
                            // id never matches.
                            for (InAppBillingProduct product : updatedProducts) {
                                if (product.identifier.equals(mBundleProductIdentifier)) {
                                    product.setIsBundleProduct(true);
                                }
                            }
                            mEvents.onSingleProductsReceived(updatedProducts);
                        }

                        @Override
                        public void productUpdateFailed() {
                            Log.error("Couldn't get info for product.");
                            mEvents.onSingleProductsFailed();
                        }
                    });
        }
    }

    private void updateSubscriptionProducts() {
        if (mSubscriptionProductIdentifiers != null) {
            mEvents.onSubscriptionProductsUpdating();
            // Copied into an ArrayList for the connector. An empty array still sends a query with
            // an empty list.
            ArrayList<String> subscriptionProductIdentifiers = new ArrayList<>(Arrays.asList(mSubscriptionProductIdentifiers));
            mBillingServiceConnector.updateProductDetails("subs", subscriptionProductIdentifiers,
                    new ProductDetails.UpdateProductsResult() {
                        @Override
                        public void productsUpdated(ArrayList<InAppBillingProduct> updatedProducts) {
                            mEvents.onSubscriptionProducts(updatedProducts);
                        }

                        @Override
                        public void productUpdateFailed() {
                            Log.error("Couldn't get info for subscription products.");
                            mEvents.onSubscriptionProductsFailed();
                        }
                    });
        }
    }

    public void dispose() {
        mBillingServiceConnector.dispose();
    }

    /**
     * Passes the raw billing result and purchases along with the product the purchase was started
     * for. The connector's three outcomes map to three events, and cancellation uses the same
     * onPurchaseCanceled as the normal path.
     */
    public void processPurchaseForDist(InAppBillingProduct productForPurchase, final BillingResult result, List<Purchase> purchases) {
        mBillingServiceConnector.processPurchaseForDist(productForPurchase, result, purchases, new DistProcessPurchaseResult() {
            @Override
            public void purchaseProcessedForDist(String purchaseList) {
                mEvents.onPurchaseProcessedForDist(purchaseList);
            }

            @Override
            public void purchaseProcessingFailed() {
                mEvents.onPurchaseProcessingFailed();
            }

            @Override
            public void purchaseCanceled() {
                mEvents.onPurchaseCanceled();
            }
        });
    }

    public void purchase(InAppBillingProduct productToPurchase) {
        // Fires before the attempt, whether or not it succeeds.
        mEvents.onStartPurchase(productToPurchase);
        // mActivePurchase is set only when the connector reports that the flow started, so a
        // failed start leaves any earlier value in place.
        if (mBillingServiceConnector.startPurchase(mActivity, productToPurchase)) {
            mActivePurchase = productToPurchase;
            mEvents.onPurchaseStarted();
        } else {
            mEvents.onStartPurchaseFailed();
        }
    }

    /**
     * Unlike restorePurchases, this reports the purchase records as a raw string instead of parsed
     * entitlements.
     */
    public void restoreForDist() {
        mEvents.onDistRestoreStarted();

        mBillingServiceConnector.restorePurchasesForDist(new RestorePurchases.RestorePurchasesResult() {
            @Override
            public void restoredSuccessfully(String transactions) {
                mEvents.onDistRestore(transactions);

            }

            @Override
            public void restoreFailed() {
                mEvents.onDistRestoreFailed();
            }
        });
    }

    /**
     * Uses the same fetch as a completed purchase, but reports through the restore events.
     */
    public void restorePurchases() {
        mEvents.onRestoreStarted();
        fetchAllPurchases(new FetchAllPurchasesResult() {
            @Override
            public void fetchedSuccessfully(InAppPurchaseDescriptions entitlements) {
                mEvents.onRestoreCompleted(entitlements);

            }

            @Override
            public void fetchFailed() {
                mEvents.onRestoreFailed();
            }
        });
    }

    /**
     * Same as the full constructor, with no initialization listener.
     */
    public PurchaseManager(Activity activity, String singleProductIdentifier, String bundleProductIdentifier, String[] productIdentifiersForSubscriptions,
                           Events events, boolean processForDist) {
        this(activity, singleProductIdentifier, bundleProductIdentifier, productIdentifiersForSubscriptions, events, processForDist, null);
    }

    /**
     * processForDist is captured in the purchase-update lambda and stays fixed for this manager's
     * lifetime.
     */
    public PurchaseManager(Activity activity, String singleProductIdentifier, String bundleProductIdentifier, String[] productIdentifiersForSubscriptions,
                           Events events, boolean processForDist, Listener listener) {
        mActivity = activity;
        mSingleProductIdentifier = singleProductIdentifier;
        mBundleProductIdentifier = bundleProductIdentifier;
        mSubscriptionProductIdentifiers = productIdentifiersForSubscriptions;
        mEvents = events;

        // The ready lambda requests single products before subscriptions. It calls the listener
        // right after both update methods return, without waiting for their results.
        mBillingServiceConnector = new BillingServiceConnector(activity,
                (result, purchases) -> processPurchase(result, purchases, processForDist),
                () -> {
                    updateSingleProducts();
                    updateSubscriptionProducts();
                    if (listener != null) {
                        listener.onPurchaseManagerInitialized(this);
                    }
                });
    }

    public interface Listener {
        void onPurchaseManagerInitialized(PurchaseManager purchaseManager);
    }

    /**
     * Most flows here have a started event, a success event and a failure event; purchasing also
     * has start-failure, cancel and dist-specific outcomes.
     */
    public interface Events {
        void onSingleProductsUpdating();

        void onSingleProductsReceived(List<InAppBillingProduct> products);

        void onSingleProductsFailed();

        void onSubscriptionProductsUpdating();

        void onSubscriptionProducts(ArrayList<InAppBillingProduct> updatedProducts);

        void onSubscriptionProductsFailed();

        void onDistRestore(String purchases);

        void onDistRestoreStarted();

        void onDistRestoreFailed();

        void onStartPurchase(InAppBillingProduct productToPurchase);

        void onStartPurchaseFailed();

        void onPurchaseStarted();

        /**
         * Receives the string the connector produces when processForDist is set.
         */
        void onPurchaseProcessedForDist(String purchasesJson);

        void onPurchaseProcessingFailed();

        void onPurchaseCompleted(InAppPurchaseDescriptions entitlements);

        void onPurchaseCanceled();

        void onPurchaseFailed();

        void onRestoreCompleted(InAppPurchaseDescriptions entitlements);

        void onRestoreStarted();

        void onRestoreFailed();
    }
}
