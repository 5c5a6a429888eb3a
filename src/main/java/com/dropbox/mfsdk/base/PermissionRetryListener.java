/*
 * Stands between a permission request and the caller's listener: a grant or a permanent denial
 * goes straight through, while a plain denial shows a dialog with the message and retry and quit
 * choices. The dialog's PermissionSettingsCallback uses the stored key and permissions to request
 * again, so the cycle repeats until the user grants, quits or denies permanently.
 */
package com.dropbox.mfsdk.base;

import android.content.Context;

import com.dropbox.mfsdk.utils.PermissionHelper;

class PermissionRetryListener implements MF.OnPermissionListener {
       
        
        PermissionRetryListener(MF.OnPermissionListener listener, Context context, String message, String messageKey, String[] permissions) {
            this.listener = listener;
            this.context = context;
            this.message = message;
            this.messageKey = messageKey;
            this.permissions = permissions;
        }

        final MF.OnPermissionListener listener;
        final Context context;
        final String message;
        final String messageKey;
        final String[] permissions;
        
        @Override
        public void onPermissionGranted() {
            listener.onPermissionGranted();
        }

        @Override
        public void onAlwaysDeniedAndCancel() {
            listener.onAlwaysDeniedAndCancel();
        }

        @Override
        public void onPermissionDenied() {
            // message is the text already resolved by requestPermissionsAndRetry; messageKey is
            // kept so each retry can resolve it again.
            PermissionHelper.showConfirmDialog(context, message, "auth_re", "auth_quit", new PermissionSettingsCallback(this));
        }
    }
