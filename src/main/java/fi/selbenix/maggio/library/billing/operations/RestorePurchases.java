/*
 * Collects all owned in-app items and subscriptions into one JSON string for dist restore.
 * getPurchases wraps queryPurchasesAsync for one type in a Single that emits the purchases'
 * original JSON records. restorePurchasesForDist zips the inapp and subs Singles into an object
 * with singles and subscriptions arrays, then reports the outcome on the UI executor.
 */
package fi.selbenix.maggio.library.billing.operations;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import fi.selbenix.common.ExecutorPool;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestorePurchases {

    private static Single<JSONArray> getPurchases(BillingClient billingClient, String additionalType) {
        return Single.create(emitter -> {
            JSONArray purchases = new JSONArray();
            billingClient.queryPurchasesAsync(additionalType, (billingResult, list) -> {
                // Response code 0 is BillingResponseCode.OK. Any other code, or a record whose
                // JSON fails to parse, ends the Single with an error.
                if (billingResult.getResponseCode() == 0) {
                    try {
                        for (final Purchase purchase : list) {
                            JSONObject oneTransaction = new JSONObject(purchase.getOriginalJson());
                            purchases.put(oneTransaction);
                        }
                        emitter.onSuccess(purchases);
                    } catch (final Exception exception) {
                        emitter.onError(exception);
                    }
                } else {
                    emitter.onError(new Exception("Could not get purchases for type: " + additionalType));
                }
            });
        });
    }

    public interface RestorePurchasesResult {
        void restoredSuccessfully(String purchases);

        void restoreFailed();
    }

    public static void restorePurchasesForDist(BillingClient billingClient, RestorePurchasesResult listener) {
        Single.zip(getPurchases(billingClient, "inapp"),
                        getPurchases(billingClient, "subs"),
                        (purchases, subscriptions) -> {
                            // When neither type has any purchase the result is an empty string,
                            // which still reaches restoredSuccessfully rather than restoreFailed.
                            if (purchases.length() > 0 || subscriptions.length() > 0) {
                                final JSONObject purchaseRecords = new JSONObject();
                                purchaseRecords.put("singles", purchases);
                                purchaseRecords.put("subscriptions", subscriptions);
                                return purchaseRecords.toString();
                            }
                            return "";
                        })
                .observeOn(Schedulers.from(ExecutorPool.INSTANCE.getUiExecutor()))
                .subscribe((purchases, error) -> {
                    if (purchases != null) {
                        listener.restoredSuccessfully(purchases);

                    } else {
                        listener.restoreFailed();
                    }
                });
    }
}
