/*
 * Keeps the context used for push dialogs and fetches the current FCM registration token, then
 * saves it locally and sends it through MFApi.uploadFcmToken. init must run before FCMService can
 * show a dialog, because that service reads the static context field set here.
 */
package com.dropbox.mfsdk.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FcmPush {

    /**
     * Shared static read by FCMService when a message arrives; it stays null until init is called.
     */
    public static Context context;//请在此处初始化你的主页面
    public static String OAUTH_ID = "";

    /**
     * Firebase FCM: 获取 token
     *
     */
    public static void getToken(Context context) {

        // The fetch is asynchronous: getToken returns at once, and saving and uploading happen
        // later in onComplete.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                String token = "";
                if (!task.isSuccessful()) {
                    Logger2.error("FCM", "Fetching FCM registration token failed" + task.getException());
                    // On failure the token saved earlier, by this method or by
                    // FCMService.onNewToken, is reused and uploaded again.
                    token = PreferenceHelper.getInstance(context).getString("fcm_token");
                } else {
                    token = task.getResult();
                    Logger2.error("FCM::", token);
                }
                // A null token from either branch ends the callback with nothing saved or
                // uploaded.
                if (token == null) {
                    return;
                }
                PreferenceHelper.getInstance(context).putString("fcm_token", token);
                MFApi.uploadFcmToken(token, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Logger2.v("POST_TOKEN", "Success!");
                    }
                });
            }
        });

    }

    public static void init(Context context){
        FcmPush.context = context;
    }

}
