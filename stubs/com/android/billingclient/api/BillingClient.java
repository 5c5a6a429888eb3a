// Stand-in for Google Play Billing (com.android.billingclient.api): the client. There is no Play
// store here: a catalogue and a purchase exist only when a test's own call (the static hooks below) sets
// them; otherwise products are not found and the purchase flow ends USER_CANCELED. Callbacks on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // The store's side, shared by all clients of the process; guarded by BillingClient.class.
    private static final List<ProductDetails> catalogue = new ArrayList<>();
    private static final Map<Purchase, String> owned = new LinkedHashMap<>();
    private static String purchaseToMake;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: puts a product in the store's catalogue (productType INAPP or SUBS). */
    public static synchronized void addTestProduct(String productType, String productId, String formattedPrice) {
        catalogue.add(new ProductDetails(productId, productType, formattedPrice));
    }

    /** Test hook: the next purchase flow for this product ends in a purchase (null: none). */
    public static synchronized void setTestPurchase(String productId) {
        purchaseToMake = productId;
    }

    /** Test hook: empties the catalogue, the purchase to be made and the purchases owned. */
    public static synchronized void resetTestState() {
        catalogue.clear();
        owned.clear();
        purchaseToMake = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener l) { listener = l; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * build accepts a null listener here, whereas Play Billing's build throws
         * IllegalArgumentException when no purchases-updated listener was set; launchBillingFlow
         * then simply skips the callback.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }

    /**
     * Setup here always succeeds on a later main-loop turn and onBillingServiceDisconnected is
     * never called, whereas Play Billing can report setup errors and a lost service.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() { return ready; }

    public void endConnection() { ready = false; }

    /**
     * No purchase screen is shown, unlike Play Billing: the outcome comes at once from the test
     * hooks, reaches the listener on the main thread, and any connected launch returns OK, even
     * for an owned item.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        String id = product.getProductId();
        final BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (isOwned(id)) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
            } else if (id.equals(purchaseToMake)) {
                purchaseToMake = null;
                Purchase p = Purchase.make(activity.getPackageName(), id, ProductType.SUBS.equals(product.getProductType()));
                owned.put(p, product.getProductType());
                purchases = Collections.singletonList(p);
                result = new BillingResult(BillingResponseCode.OK, "");
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled");
            }
        }
        final List<Purchase> list = purchases;
        if (listener != null) post(() -> listener.onPurchasesUpdated(result, list));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        final BillingResult result = connectionResult();
        final List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product want : params.getProductList()) {
                for (ProductDetails p : catalogue) {
                    if (ready && p.getProductId().equals(want.getProductId())
                            && p.getProductType().equals(want.getProductType())) {
                        found.add(p);
                    }
                }
            }
        }
        post(() -> l.onProductDetailsResponse(result, found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        final BillingResult result = connectionResult();
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> e : owned.entrySet()) {
                if (ready && e.getValue().equals(params.getProductType())) found.add(e.getKey());
            }
        }
        post(() -> l.onQueryPurchasesResponse(result, found));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        boolean consumed = false;
        if (ready) {
            synchronized (BillingClient.class) {
                consumed = owned.keySet().removeIf(p -> p.getPurchaseToken().equals(params.getPurchaseToken()));
            }
        }
        final BillingResult result = !ready ? connectionResult() : consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        post(() -> l.onConsumeResponse(result, params.getPurchaseToken()));
    }

    private static boolean isOwned(String productId) {
        for (Purchase p : owned.keySet()) {
            if (p.getProducts().contains(productId)) return true;
        }
        return false;
    }

    private BillingResult connectionResult() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
