/*
 * Sends each app event to the Facebook, AppsFlyer and Firebase analytics SDKs. It also keeps a
 * running lifetime purchase total on the device and logs a Firebase "purchase_sev" event once that
 * total reaches a threshold. Callers use the eagerly created singleton, and the public static
 * firebaseAnalytics field must be assigned before any logging method runs, since each method that
 * uses it dereferences it without a check. logLogin, logPurchase and logRegistration return early
 * when MFContext.analyticsEnabled is false. A purchase is reported either as a real purchase,
 * which also feeds the lifetime total, or as "SandboxPay" events when the stored config marks the
 * running app version as the sandbox build.
 */
package com.dropbox.mfsdk.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.SdkConfig;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Set from outside; left null, every Firebase call in this class throws.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    private void accumulateLtv(Context context, double purchaseValue) {
        // SdkState.extra holds the threshold, so an empty or null value means nothing is added to
        // the stored total and no threshold event can fire.
        if(SdkState.extra == null || SdkState.extra.isEmpty()) {
            Logger2.warn("purchase_sev", "No LTV threshold");
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("mf_iap_ltv_chase", Context.MODE_PRIVATE);
        BigDecimal currentPurchase = BigDecimal.valueOf(purchaseValue);
        // The total is stored as a BigDecimal string so repeated additions keep exact decimals. It
        // starts from "0.0" on the first purchase.
        BigDecimal previousTotal = new BigDecimal(sharedPrefs.getString("mf_iap_ltv_value", "0.0"));
        BigDecimal newTotal = previousTotal.add(currentPurchase);
        sharedPrefs.edit().putString("mf_iap_ltv_value", newTotal.toString()).apply();

        logPurchaseThreshold(previousTotal,
                newTotal,
                currentPurchase);
    }

    private void logPurchaseThreshold(BigDecimal totalBefore,
                                      BigDecimal totalAfter,
                                      BigDecimal purchaseAmount) {
        // The threshold string must parse as a number, or the BigDecimal constructor throws
        // NumberFormatException.
        BigDecimal threshold = new BigDecimal(SdkState.extra);

        if(totalAfter.compareTo(threshold) >= 0) {
            Bundle data = new Bundle();

            data.putString(FirebaseAnalytics.Param.CURRENCY, SdkState.moneyCode);

            // Example with threshold 100: a total of 80 plus a purchase of 30 crosses it, so VALUE
            // is the whole 110. A later purchase of 20 starts at 110, so VALUE is just that 20.
            if (totalBefore.compareTo(threshold) < 0) {
                data.putDouble(FirebaseAnalytics.Param.VALUE, totalAfter.doubleValue());
            } else {
                data.putDouble(FirebaseAnalytics.Param.VALUE, purchaseAmount.doubleValue());
            }

            firebaseAnalytics.logEvent("purchase_sev", data);
        }
    }

    public void logEvent(Context context, String eventName) {
        // Returns only when both arguments are null; with only one null the calls below still run.
        if(context == null && eventName == null) {
            return;
        }

        AppEventsLogger fb_logger = AppEventsLogger.newLogger(context, MFContext.facebookAppId);
        fb_logger.logEvent(eventName);
        AppsFlyerLib.getInstance().logEvent(context, eventName, null);

        firebaseAnalytics.logEvent(eventName, null);
    }

    public synchronized void logLogin(Context context) {
        if(!MFContext.analyticsEnabled) {
            return;
        }

        Map<String, Object> eventValues = new HashMap<>();
        String customerUserId = "";
        eventValues.put("AP_LOGIN", "af_login");
        eventValues.put("af_customer_user_id", customerUserId);
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValues);

        // This logger is created without MFContext.facebookAppId, unlike the other methods here.
        AppEventsLogger fb_logger = AppEventsLogger.newLogger(context);
        fb_logger.logEvent("Login");

        firebaseAnalytics.logEvent("login", null);
    }

    public synchronized void logPurchase(Context context, String productId, double purchaseValue) {
        if(!MFContext.analyticsEnabled) {
            return;
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_revenue", purchaseValue);
        eventValues.put("af_content_type", "category_a");
        eventValues.put("af_content_id", productId);
        eventValues.put("af_currency", SdkState.moneyCode);

        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, purchaseValue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, SdkState.moneyCode);

        SdkConfig config = (SdkConfig) PreferenceHelper.getInstance(context).getObject("mf_config");
        // A missing config, or a sandbox version different from the app version, counts as a real
        // purchase. Only an exact match takes the SandboxPay branch, which skips accumulateLtv.
        if (config == null || !config.getSandbox_version().equals(MF.mfContext.appVersion)) {
            AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValues);
            AppEventsLogger fb_logger = AppEventsLogger.newLogger(context, MFContext.facebookAppId);
            fb_logger.logPurchase(BigDecimal.valueOf(purchaseValue), Currency.getInstance(SdkState.moneyCode));
            firebaseAnalytics.logEvent("pay", params);
            accumulateLtv(context, purchaseValue);
        } else {
            // logging to Facebook Analytics
            AppEventsLogger fb_logger = AppEventsLogger.newLogger(context, MFContext.facebookAppId);
            fb_logger.logEvent("SandboxPay", purchaseValue);

            // logging to AppsFlyer Analytics
            AppsFlyerLib.getInstance().logEvent(context, "SandboxPay", eventValues);

            // Firebase
            firebaseAnalytics.logEvent("SandboxPay", params);
        }
    }

    public synchronized void logRegistration(Context context) {
        if(!MFContext.analyticsEnabled) {
            return;
        }

        Map<String, Object> eventValues = new HashMap<String, Object>();
        String registrationMethod = "all";
        String customerUserId = "";
        eventValues.put("af_registration_method", registrationMethod);
        eventValues.put("af_customer_user_id", customerUserId);
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValues);

        AppEventsLogger fb_logger = AppEventsLogger.newLogger(context, MFContext.facebookAppId);
        fb_logger.logEvent("fb_mobile_complete_registration");

        firebaseAnalytics.logEvent("sign_up", null);
    }

    /**
     * Does not check analyticsEnabled and sends nothing to Firebase.
     */
    public synchronized void logTutorialCompletion(Context context) {
        AppEventsLogger fb_logger = AppEventsLogger.newLogger(context, MFContext.facebookAppId);
        fb_logger.logEvent("fb_mobile_tutorial_completion");
        AppsFlyerLib.getInstance().logEvent(context, "af_tutorial_completion", null);
    }
}
