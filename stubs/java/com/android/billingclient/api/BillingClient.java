// Stand-in for Google Play's billing client, which can't be reached here: it answers unpaid (no purchases, a purchase flow that ends cancelled); only a test's own call adds a purchase.
// The store's products (productId, title, price, type) come from products.json beside this package.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Only the non-negative codes are here; the real class also defines negative ones such as
     * SERVICE_DISCONNECTED.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    // What the store holds for this device: empty unless a test adds to it.
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final File PRODUCTS = new File("stubs/java/com/android/billingclient/products.json");

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: records a purchase of the given type ("inapp" or "subs"). */
    public static synchronized void addTestPurchase(String type, Purchase purchase) {
        purchase.type = type;
        purchases.add(purchase);
    }

    public static synchronized void clearTestData() {
        purchases.clear();
    }

    /** The store's products, read from the data file at each query; none when it can't be read. */
    private static List<SkuDetails> products() {
        List<SkuDetails> products = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(PRODUCTS.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                products.add(new SkuDetails(array.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            System.err.println("billing stand-in: no products from " + PRODUCTS + ": " + e);
        }
        return products;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even without a listener; the real builder throws IllegalArgumentException then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    // Answers come on the main looper, as the real client's do.
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers at once on the calling thread, connected or not, unlike the real client, which
     * replies asynchronously and reports SERVICE_DISCONNECTED when not ready; querySkuDetailsAsync
     * and acknowledgePurchase below do the same.
     */
    public void queryPurchasesAsync(String type, PurchasesResponseListener responseListener) {
        List<Purchase> ofType = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (type.equals(purchase.type)) {
                    ofType.add(purchase);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), ofType);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : products()) {
            if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /** The flow starts but never completes a purchase: the listener hears that the user cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The real client reports SERVICE_DISCONNECTED in this case.
        if (!ready) {
            return result(BillingResponseCode.SERVICE_UNAVAILABLE);
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(code));
    }
}
