/*
 * Queries Google Play Billing for SKU details of one product type and delivers the parsed products
 * on the UI executor, ordered as the identifiers were requested. updateSingleProductDetails wraps
 * one id in a list for updateProductDetails. updateProductDetails builds SkuDetailsParams and
 * calls querySkuDetailsAsync. The billing callback goes to onProductDetailsResult, which parses
 * and sorts the details, then posts success or failure.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import fi.selbenix.common.ExecutorPool;
import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.billing.InAppBillingProduct;

import java.util.ArrayList;
import java.util.List;

public class ProductDetails {
    public interface UpdateProductsResult {
        void productsUpdated(ArrayList<InAppBillingProduct> product);

        void productUpdateFailed();
    }

    /**
     * A null details list and a null parse result both become productUpdateFailed. The response
     * code is only passed on to the parser.
     */
    static private void onProductDetailsResult(ArrayList<String> productIds, UpdateProductsResult listener, BillingResult billingResult,
                                               List billingProductDetails) {
        if (billingProductDetails != null) {
            ArrayList<InAppBillingProduct> parsedProducts = ParseProductDetails.parseProductResult(billingResult.getResponseCode(), billingProductDetails);
            if (parsedProducts != null) {
                postSuccess(listener, sortProducts(productIds, parsedProducts));
            } else {
                postFailure(listener);
            }
        } else {
            postFailure(listener);
        }
    }

    /**
     * Both post helpers hand the listener call to the UI executor, so listeners run there rather
     * than inside the billing callback.
     */
    private static void postFailure(UpdateProductsResult listener) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(listener::productUpdateFailed);
    }

    private static void postSuccess(UpdateProductsResult listener, ArrayList<InAppBillingProduct> sortedProducts) {
        ExecutorPool.INSTANCE.getUiExecutor().execute(() -> listener.productsUpdated(sortedProducts));
    }

    // Returns the parsed products in the order of the requested identifiers
    private static ArrayList<InAppBillingProduct> sortProducts(ArrayList<String> productIds, ArrayList<InAppBillingProduct> parsedProducts) {
        // Requested ids with no parsed product are dropped, and duplicate ids give repeated
        // entries. For requested [a, b, c] and parsed [c, a], the result is [a, c].
        ArrayList<InAppBillingProduct> sortedProducts = new ArrayList<>();
        for (String productId : productIds) {
            for (InAppBillingProduct p : parsedProducts) {
                if (productId.equals(p.identifier)) {
                    sortedProducts.add(p);
                    break;
                }
            }
        }
        return sortedProducts;
    }

    /* PUBLIC API */

    // To query details for single product
    public static void updateSingleProductDetails(BillingClient billingClient, String productType,
                                                  String productId, UpdateProductsResult listener) {
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add(productId);
        updateProductDetails(billingClient, productType, productIds, listener);
    }

    // To query details for multiple products
    public static void updateProductDetails(BillingClient billingClient, String productType,
                                            ArrayList<String> productIds, UpdateProductsResult listener) {
        Log.debug("Updating products:");
        // Logging comes before validation, so a null type still logs the ids and then throws
        // before any query is sent.
        for (String curProduct : productIds) {
            Log.debug(curProduct);
        }

        List<String> productList = new ArrayList<>(productIds);
        if (productType == null) {
            throw new IllegalArgumentException("SKU type must be set");
        }
        // The caller's productIds, not the copy, is captured to order the result.
        SkuDetailsResponseListener myListener = (billingResult, list) -> onProductDetailsResult(productIds, listener, billingResult, list);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(productList)
                .setType(productType)
                .build();
        billingClient.querySkuDetailsAsync(params, myListener);
    }
}
