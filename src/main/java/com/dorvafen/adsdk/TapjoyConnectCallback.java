/*
 * Handles the result of a Tapjoy connect attempt. On success it has AdsManager load the offerwall;
 * on failure it schedules a TapjoyReconnectTask on the shared retry timer 10 seconds later, and
 * that task calls connectTapjoy again with the stored activity and key.
 */
package com.dorvafen.adsdk;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TJConnectListener;

class TapjoyConnectCallback implements TJConnectListener {

    /**
     * Kept so the reconnect task can repeat the same connect call.
     */
    final Activity activity;
    final String tapjoyKey;

    TapjoyConnectCallback(Activity activity, String tapjoyKey) {
        this.activity = activity;
        this.tapjoyKey = tapjoyKey;
    }

    @Override
    public void onConnectFailure() {
        Log.w("MFAds", "Tapjoy connect failure, reconnect...");
        AdsManager.retryTask = new TapjoyReconnectTask(this);
        AdsManager.retryTimer.schedule(AdsManager.retryTask, 10 * 1000L);
    }

    @Override
    public void onConnectSuccess() {
        AdsManager.onTapjoyConnected();
    }
}
