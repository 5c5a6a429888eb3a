/*
 * Receives the broadcast sent when the user picks a target in a share chooser and passes the
 * chosen component to the SDK's static share listener. It does nothing if the chosen-component
 * extra or the listener is absent.
 */
package com.dropbox.mfsdk.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.NativeShareListener;

public class ShareComponentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName name = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
        if (null != name) {
            NativeShareListener shareSheetListener = MF.shareSheetListener;
            if (null != shareSheetListener) {
                shareSheetListener.onShared(name);
            }
        }
    }
}
