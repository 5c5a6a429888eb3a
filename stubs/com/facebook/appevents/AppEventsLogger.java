// Stand-in for the Facebook SDK (com.facebook.appevents): app events. Each event is logged (android.util.Log,
// tag "FacebookAppEvents") with its values, and its name kept in a list a test can read.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";
    private static final List<String> logged = new ArrayList<>();
    private static volatile String userId;
    private final String applicationId;

    private AppEventsLogger(String applicationId) {
        this.applicationId = applicationId;
    }

    /** Test hook: names of the events logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (logged) {
            return new ArrayList<>(logged);
        }
    }

    /** Test hook: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        synchronized (logged) {
            logged.clear();
        }
    }

    public static void activateApp(Application application) {
        record(null, "fb_mobile_activate_app", "");
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(null);
    }

    public static AppEventsLogger newLogger(Context context, String applicationId) {
        return new AppEventsLogger(applicationId);
    }

    public void logEvent(String eventName) {
        record(applicationId, eventName, "");
    }

    public void logEvent(String eventName, double valueToSum) {
        record(applicationId, eventName, "valueToSum=" + valueToSum);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        record(applicationId, "fb_mobile_purchase",
                "valueToSum=" + purchaseAmount.toPlainString() + " fb_currency=" + currency.getCurrencyCode());
    }

    private static void record(String appId, String eventName, String values) {
        Log.i(TAG, "event " + eventName + " " + values + " app=" + appId + " user=" + userId);
        synchronized (logged) {
            logged.add(eventName);
        }
    }
}
