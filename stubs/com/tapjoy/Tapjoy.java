// Stand-in for Tapjoy (com.tapjoy): connecting succeeds (onConnectSuccess, main thread).
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

public class Tapjoy {
    public static void setDebugEnabled(boolean enabled) {
    }

    /**
     * Always returns true and calls onConnectSuccess, whatever the key; the real connect can
     * report onConnectFailure.
     */
    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        Log.i("Tapjoy", "connect " + sdkKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onConnectSuccess();
        });
        return true;
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
