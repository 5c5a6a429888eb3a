/*
 * Timer task that reruns AdsManager.connectTapjoy with the activity and key stored in the
 * callback, which builds a fresh callback for the new attempt.
 */
package com.dorvafen.adsdk;

import java.util.TimerTask;

class TapjoyReconnectTask extends TimerTask {

    final TapjoyConnectCallback connectCallback;

    TapjoyReconnectTask(TapjoyConnectCallback connectCallback) {
        this.connectCallback = connectCallback;
    }

    @Override
    public void run() {
        AdsManager.connectTapjoy(connectCallback.activity, connectCallback.tapjoyKey);
    }
}
