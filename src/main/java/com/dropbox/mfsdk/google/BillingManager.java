/*
 * Wraps a Play Billing client for one-time in-app products: it connects on demand, looks up
 * product details, launches the purchase flow and routes every outcome to a single
 * BillingListener. Purchases from onPurchasesUpdated, or from a purchase query, get their token
 * written into a per-product order cache keyed "Google" plus the first product ID. The listener is
 * then handed the list. Purchases passed to handlePurchase in the PURCHASED state are checked
 * against that cache and sent to the server through MFApi before being consumed. Consuming deletes
 * the cached order, and failures on the verify path are reported through reportTimedOrder. Every
 * Play call goes through runWhenReady, which first starts a connection when none is marked
 * connected.
 */
package com.dropbox.mfsdk.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.dropbox.mfsdk.analytics.AnalyticsTracker;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.net.ApiResponse;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.OrderCacheStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {
    /**
     * Purchases already passed to handlePurchase, kept free of duplicates by a contains check;
     * onPurchasesQueried empties it before re-reporting queried purchases.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    /**
     * Set true only by a successful setup and false when the service disconnects; runWhenReady
     * uses it to decide whether to connect first.
     */
    private boolean connected;
    /**
     * Stays -1 until the first setup callback, then holds that callback's response code, whether
     * setup succeeded or failed.
     */
    private int setupResponseCode = -1;
    private BillingClient billingClient;
    private BillingListener listener;
    /**
     * Shared singleton; getInstance rebuilds it whenever this or the static activity is null.
     */
    private static BillingManager instance;
    /**
     * Static and also assigned by the constructor, so the latest manager's activity is used for
     * cache lookups and launching the flow.
     */
    private static Activity activity;
    /**
     * Created on the first consume call; a token is added only after Play confirms the consume, so
     * a second request made while the first is still pending is not skipped.
     */
    private Set<String> consumedTokens;

    /**
     * Builds the client with pending purchases enabled and this object as its purchases listener,
     * but does not connect; the first runWhenReady call does that.
     */
    public BillingManager(Activity activity) {
        Logger2.info("BillingManager","Creating Billing client.");
        this.activity = activity;
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        Logger2.info("BillingManager","Starting setup.");
    }

    /**
     * Decides what to do with a completed purchase using the cached order for its first product. A
     * missing cache is reported with code 21003. An order already marked notified is only
     * consumed. An order whose uuid differs from the current MFContext uuid stops here with no
     * report and no consume. Otherwise the purchase JSON and signature go to the server.
     */
    private void verifyAndNotify(Purchase purchase, String extInfo) {
        OrderCache orderCache = OrderCacheStore.get(activity, "Google" + purchase.getProducts().get(0));
        if (orderCache == null ) {
            uploadPurchaseResult(purchase, extInfo, 21003, "Cache missing");
            return;
        }

        if (orderCache.isNotified()) {
            Logger2.debug("BillingManager","Order info has notified...");
            consumePurchase(purchase);
            return;
        }

        if (!orderCache.getUuid().equals(MFContext.uuid)) {
            Logger2.error("BillingManager","Different user");
            return;
        }

        MFApi.notifyGooglePurchase(purchase.getOriginalJson(), purchase.getSignature(),extInfo,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Object resp) {
                    }

                    @Override
                    public void onSuccess(String respS) {
                        // Only the exact body "ok" counts as accepted; any other text takes the
                        // 21001 failure path.
                        if (respS.equals("ok")) {
                            orderCache.setNotified(true);
                            // Auto-renewing purchases are never consumed here; the listener is
                            // told consumption finished with an empty token, code 0 and the order
                            // ID in the product slot.
                            if (purchase.isAutoRenewing()) {
                                listener.onConsumeFinished("", 0 ,purchase.getOrderId());
                            } else {
                                consumePurchase(purchase);
                            }
                            // The price logged to analytics comes from the cached order as a
                            // string and is parsed to a double.
                            double price = Double.parseDouble(orderCache.getPrice());
                            AnalyticsTracker.getInstance().logPurchase(activity, orderCache.getProductId(), price);
                            Logger2.debug("BillingManager","DealPaySuccess");
                            if (listener != null) {
                                listener.onVerifySuccess(JSON.toJSONString(orderCache));
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(21001, "Notify order failure");
                            }
                            uploadPurchaseResult(purchase, extInfo, 21001, "Notify order failed");
                        }
                        // Saved on both branches, so the notified flag is persisted as true only
                        // after an "ok" reply, and a later handlePurchase for the same product
                        // retries the notify otherwise.
                        OrderCacheStore.save(activity, "Google" + purchase.getProducts().get(0), orderCache);
                        Logger2.debug("WriteOrderNotified", orderCache.toString());
                    }

                    // A transport or server failure is reported with the callback's own code; the
                    // listener is not told.
                    @Override
                    public void onFailed(int code, String msg) {
                        super.onFailed(code, msg);
                        Logger2.debug("BillingManager","DealPayFailed code: " + code + " message: " + msg);
                        uploadPurchaseResult(purchase, extInfo, code, "Deal pay failed");
                    }
                });
    }

    /**
     * Runs the task at once when connected; otherwise it connects and runs it only if setup
     * succeeds, so on a failed setup the task is dropped and the listener gets the error.
     */
    private void runWhenReady(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connectAndRun(runnable);
        }
    }

    /**
     * The passed activity is used only when a new manager is built; an existing instance keeps its
     * own.
     */
    public static BillingManager getInstance(Activity act) {
        if (instance == null || activity == null) {
            instance = new BillingManager(act);
        }
        return instance;
    }

    /**
     * Returns the current singleton without creating one, so it can be null.
     */
    public static BillingManager peekInstance() {
        return instance;
    }
    /**
     * Handle a result from querying of purchases and report an updated list to the listener.
     */
    private void onPurchasesQueried(@NonNull BillingResult result, @NonNull List<Purchase> purchases) {
        // Clearing first lets purchases returned by the query be recorded again when the listener
        // hands them back to handlePurchase.
        this.purchases.clear();
        onPurchasesUpdated(result, purchases);
    }

    /**
     * Sends an unverified or failed purchase to the server with the given code and message. If the
     * reply parses with messageCode 10000, the purchase is consumed unless already acknowledged.
     * Parse failures are only logged.
     */
    private void uploadPurchaseResult(Purchase purchase,String extInfo,int code,String message) {
        MFApi.reportTimedOrder(purchase.getOriginalJson(),
                purchase.getOrderId(), MFContext.platform, extInfo, purchase.getPurchaseTime(), code, message,
                new ResponseCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                        Logger2.error("BillingManager", msg);
                    }

                    @Override
                    public void onSuccess(Object resp) {
                    }

                    @Override
                    public void onSuccess(String respS) {
                        try {
                            ApiResponse<String> response = JSON.parseObject(respS, new TypeReference<ApiResponse<String>>(){});
                            if (response.messageCode == 10000) {
                                Logger2.debug("BillingManager", "Upload onSuccess : " + respS);
                                if (!purchase.isAcknowledged()) {
                                    consumePurchase(purchase);
                                }
                            }
                        } catch (Exception e) {
                            Logger2.error("BillingManager", e.getMessage());
                        }
                    }
                });

    }

    /**
     * Only PURCHASED purchases move on to verification; pending or unspecified ones are left
     * untouched.
     */
    private void processPurchaseState(Purchase purchase, String extInfo) {
        if ( purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The purchase time is formatted in the device's default locale and time zone, for the
            // log only.
            SimpleDateFormat simpleDateFormat
                    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Logger2.debug("BillingManager","chaseTime: " +
                    simpleDateFormat.format(new Date(purchase.getPurchaseTime())));
            Logger2.debug("BillingManager","Start deal pay success");
            verifyAndNotify(purchase, extInfo);
        }
    }

    /**
     * Consumes a purchase token unless this manager already consumed it successfully. On an OK
     * result it records the token, deletes the cached order for the product and notifies the
     * listener; any other result goes to onError with Play's code and debug message.
     */
    public void consumeWithParams(final ConsumeParams consumeParams, final String productId) {
        // The very first call only creates the set, since an empty set could not contain the token
        // anyway.
        if (consumedTokens == null) {
            consumedTokens = new HashSet<>();
        } else if (consumedTokens.contains(consumeParams.getPurchaseToken())) {
            Logger2.debug("BillingManager", "ConsumeAsync : Token was already scheduled to be consumed - skipping...");
            return;
        }

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,@NonNull String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    consumedTokens.add(consumeParams.getPurchaseToken());
                    OrderCacheStore.remove(activity, "Google" + productId);
                    Logger2.debug("BillingManager","Removed purchase :" + productId);
                    if (listener != null) {
                        listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode(), productId);
                    }
                } else {
                    listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("BillingManager","ConsumeAsync start");
                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * The first product ID is passed along because it forms the cache key that a successful
     * consume deletes.
     */
    public void consumePurchase(Purchase purchase) {
        consumeWithParams(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                purchase.getProducts().get(0));
    }

    /**
     * Only a ready client is torn down; if it is not ready, nothing is cleared and getInstance
     * keeps returning this instance. Afterwards the null activity makes getInstance build a fresh
     * manager.
     */
    public void destroy() {
        Logger2.info("BillingManager","Destroying the manager.");
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
            activity = null;
        }
    }

    /**
     * Receives results from the purchase flow and, through onPurchasesQueried, from purchase
     * queries. OK stores each purchase token in its cached order and passes the list on.
     * USER_CANCELED and any unlisted code become listener errors. ITEM_ALREADY_OWNED triggers a
     * purchase query whose result re-enters here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode , @Nullable List<Purchase> chasesList) {
        // An OK result with a null list matches none of the named branches and ends in the last
        // branch, reported as an error carrying the OK code.
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && chasesList != null) {
            Logger2.debug("BillingManager","onPurchasesUpdated() - chasesSize:" + chasesList.size());
            for (Purchase purchase : chasesList) {
                OrderCache orderCache = OrderCacheStore.get(activity, "Google" + purchase.getProducts().get(0));
                // Purchases without a cached order are still passed to the listener below, but
                // then fail verification with code 21003.
                if (orderCache != null) {
                    orderCache.setToken(purchase.getPurchaseToken());
                    OrderCacheStore.save(activity, "Google" + purchase.getProducts().get(0), orderCache);
                    Logger2.debug("BillingManager", "WriteOrderToken :" + orderCache.toString());
                }
            }
            if (listener != null) {
                listener.onPurchasesUpdated(chasesList);
            }
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (listener != null) {
                listener.onError(responseCode.getResponseCode(), "user cancelled");
            }
            Logger2.debug("BillingManager","onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The owned but unconsumed purchase comes back through the query as an OK result, so
            // it can be verified and consumed.
            queryPurchases();
        } else {
            Logger2.debug("BillingManager","onPurchasesUpdated() got unknown responseCode: " + responseCode.getResponseCode());
            if (listener != null) {
                listener.onError(responseCode.getResponseCode(), responseCode.getDebugMessage());
            }
        }
    }

    /**
     * Single sink for all outcomes; onError receives both Play response codes and this manager's
     * own 21001.
     */
    public interface BillingListener {
        void onBillingClientSetupFinished();

        /**
         * Error
         */
        void onError(int code,String msg);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onVerifySuccess(String result);
        void onConsumeFinished(String token, int result, String consumeSku);
    }

    /**
     * Query the given in-app product and start its purchase flow
     */
    public void startPurchase(String skuDetailJson) {
        // The argument is used as one INAPP product ID in a one-element query list.
        List<String> skuDetailsList = new ArrayList<>();
        skuDetailsList.add(skuDetailJson);
        queryProducts(BillingClient.ProductType.INAPP,skuDetailsList,new ProductDetailsResponseListener(){


            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                // An empty list with an OK code means Play returned no details for the product,
                // and it is treated the same as a failed query.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK ||
                        list.isEmpty()) {
                    listener.onError(billingResult.getResponseCode(),
                            "Unavailable item or device dose not support google billing.");
                    return;
                }
                startBillingFlow(list);
            }
        });
    }

    /**
     * Entry point for a purchase the listener received in onPurchasesUpdated; it records the
     * purchase, then verifies it if it is PURCHASED.
     */
    public void handlePurchase(Purchase purchase, String extInfo) {
        Logger2.info("BillingManager","HandlePurchase : Got a purchase: " + purchase);
        if (!purchases.contains(purchase)) {
            purchases.add(purchase);
        }
        processPurchaseState(purchase, extInfo);
    }

    /**
     * Start the billing flow with a specific sku.
     */
    public void startBillingFlow(final List<ProductDetails> productDetailsList) {

        // Each product details object becomes one entry of the flow parameters; the outcome
        // arrives later in onPurchasesUpdated.
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                for (ProductDetails productDetails :productDetailsList) {
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build());
                }
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                // Launches on the static activity, the one belonging to the most recently built
                // manager.
                billingClient.launchBillingFlow(activity, billingFlowParams);
            }
        });
    }

    /**
     * Queries all given IDs under one product type and forwards Play's result and list unchanged
     * to the callback.
     */
    public void queryProducts(final String type, final List<String> productLists, final ProductDetailsResponseListener callback) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("BillingManager","StartQueryProductDetail");
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String productId : productLists) {
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(type)
                            .build());
                }
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> productDetailsList) {
                        Logger2.debug("BillingManager","QueryProductDetailResponse:" + productDetailsList.size());
                        callback.onProductDetailsResponse(billingResult,productDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Looks up owned INAPP purchases only; the result is replayed through onPurchasesQueried into
     * onPurchasesUpdated.
     */
    public void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();
                billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,@NonNull List<Purchase> purchasesResult) {
                        Logger2.debug("BillingManager",
                                "Querying purchasesResult code: " + billingResult.getResponseCode()
                                        + " res: " + purchasesResult.size());
                        onPurchasesQueried(billingResult, purchasesResult);
                    }
                });
            }
        });
    }

    /**
     * Returns the static instance, which is this object when called on the result of getInstance,
     * so the call can be chained.
     */
    public BillingManager setListener(BillingListener listener) {
        this.listener = listener;
        return instance;
    }

    /**
     * In order to make purchases, you need to connect to the billing service first
     * This method keeps a connected state of the billing client, and calls the given runnable when
     * the connection is established.
     *
     * @param executeOnSuccess Runnable to be executed when the setup finishes with success.
     */
    public void connectAndRun(final Runnable executeOnSuccess) {
        // Each call starts a new connection attempt; a disconnect clears connected, so the next
        // runWhenReady connects again.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger2.info("BillingManager","Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger2.debug("BillingManager","Setup OK");
                    connected = true;
                    Logger2.debug("BillingManager",
                            listener == null ? "Listener is null true":"Listener is null false");
                    // The listener hears about setup before the queued task runs.
                    listener.onBillingClientSetupFinished();
                    if (executeOnSuccess != null) {
                        Logger2.debug("BillingManager","Start execute runnable");
                        executeOnSuccess.run();
                    }
                } else {
                    Logger2.debug("BillingManager","Setup failed");
                    if (listener != null ) {
                        listener.onError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                }
                setupResponseCode = billingResult.getResponseCode();
            }
        });
    }
}
