/*
 * Handles Firebase Cloud Messaging callbacks. On each incoming message it queues work on the main
 * thread that may show an AlertDialog, built from the notification's title and body, on the
 * context stored in FcmPush.context. On token refresh it saves the token under "fcm_token", the
 * key FcmPush.getToken falls back to when its own fetch fails. The dialog appears only when the
 * data field "is_show" is present and not "0", the message has a notification part, and
 * FcmPush.init has set a context. A non-empty "url" data field replaces the single confirm button
 * with ignore and view buttons, and the view button opens that link.
 */
package com.dropbox.mfsdk.fcm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {

    private final static String logTag = FCMService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info(logTag, "消息接收服务被启动");
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger2.debug("GMS From: ", remoteMessage.getFrom());
        // Dialogs must be built and shown on the UI thread, so the dialog work goes to a Handler
        // bound to the main looper.
        final Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A missing key and the value "0" both suppress the dialog; any other value, such
                // as "1", lets it show.
                String isNeedShow = remoteMessage.getData().get("is_show");
                //是否需要展示通知
                if (isNeedShow != null && !isNeedShow.equals("0") && remoteMessage.getNotification() != null) {
                    // With no context set by FcmPush.init, the message is dropped and no dialog is
                    // shown.
                    if (FcmPush.context != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FcmPush.context)
                                .setTitle(remoteMessage.getNotification().getTitle())
                                .setMessage(remoteMessage.getNotification().getBody());
                        //确定按钮文字
                        String sure = ResourceHelper.getString(getApplicationContext(), "sure");
                        String ignore = ResourceHelper.getString(getApplicationContext(), "Ignore");
                        String look = ResourceHelper.getString(getApplicationContext(), "Look");

                        //如果没有跳转链接，展示确定按钮
                        if (remoteMessage.getData().get("url") == null || remoteMessage.getData().get("url").equals("")) {
                            // With no url there is one confirm button, and the listener is null,
                            // so pressing it only dismisses the dialog.
                            builder.setPositiveButton(sure, null);
                        } else {
                            //设置对话框按钮点击的监听事件
                            builder.setNegativeButton(ignore, null)
                                    .setPositiveButton(look, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            // The click runs in the service, which has no activity
                                            // task of its own, so a new task is required to start
                                            // the viewer.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setData(Uri.parse(remoteMessage.getData().get("url")));
                                            startActivity(intent);
                                        }
                                    });
                        }
                        //展示通知对话框
                        builder.create().show();
                    }
                }
            }
        };
        // handleMessage never reads what, so this message only triggers the dispatch.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // The token is only stored here; this callback does not upload it, unlike
        // FcmPush.getToken.
        PreferenceHelper.getInstance(this).putString("fcm_token", token);
    }
}
