// Stand-in for the Facebook SDK (com.facebook.share.widget): the share dialog. Starts an activity for result
// (request code 64207) as the real one does; the result, handed by the host's onActivityResult to the
// CallbackManager, is a cancel unless a test's own call (setTestShareSucceeds(true)) says it succeeds.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public enum Mode { AUTOMATIC }

    public static final int REQUEST_CODE = 64207;
    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    private static volatile boolean shareSucceeds;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Test hook: whether shares succeed (default false: the user cancels). */
    public static void setTestShareSucceeds(boolean succeeds) {
        shareSucceeds = succeeds;
    }

    public void show(SharePhotoContent content, Mode mode) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("photos", content.getPhotos().size()), REQUEST_CODE);
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE).putExtra("link", String.valueOf(content.getContentUrl())), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (shareSucceeds) callback.onSuccess(new Sharer.Result());
            else callback.onCancel();
        });
    }
}
