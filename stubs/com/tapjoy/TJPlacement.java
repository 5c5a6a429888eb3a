// Stand-in for Tapjoy (com.tapjoy): a placement. There is no offer here: a request succeeds
// (onRequestSuccess, main thread) without content.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        Log.i("Tapjoy", "placement " + name + ": no content");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRequestSuccess(this);
        });
    }

    public boolean isContentAvailable() {
        return false;
    }
}
