package com.dropbox.mfsdk.myinterface;

import android.content.ComponentName;

public interface NativeShareListener {

    void onSuccess();

    /**
     * The app the user picked in the share sheet.
     */
    void onShared(ComponentName name);
}
