/*
 * Reports how a share ended: success, cancel, or failure with a message.
 */
package com.dropbox.mfsdk.myinterface;

public interface ShareCallback {

    void onSuccess();

    void onCancel();

    void onFailure(String msg);
}
