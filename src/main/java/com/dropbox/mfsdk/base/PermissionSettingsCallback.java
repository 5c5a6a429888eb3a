/*
 * Handles the retry dialog: confirm starts a fresh request with the same key, permissions and
 * original listener, creating a new PermissionRetryListener, while quit reports onPermissionDenied
 * to the original listener and ends the cycle.
 */
package com.dropbox.mfsdk.base;

import com.dropbox.mfsdk.utils.PermissionHelper;

// 额外的callback类
    class PermissionSettingsCallback implements PermissionHelper.ConfirmCallback {
        
        
        PermissionSettingsCallback(PermissionRetryListener retryListener) {
            this.retryListener = retryListener;
        }

        final PermissionRetryListener retryListener;

        @Override
        public void onConfirm() {
            // 重新尝试权限检查
            MF.requestPermissionsAndRetry(retryListener.context, retryListener.listener, retryListener.messageKey, retryListener.permissions);
        }

        @Override
        public void onCancel() {
            // 用户选择退出，调用原始的listener
            retryListener.listener.onPermissionDenied();
        }
    }
