package com.dropbox.mfsdk.base;

import android.os.Handler;
import android.os.Message;

import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.myinterface.IMFListener;

/**
 * Process-wide static state that every request builder reads. The defaults apply until init code
 * overwrites them.
 */
public class MFContext {
    /**
     * country, default unknown
     */
    public static String country = "unknown";
    /**
     * extra
     */
    public static String extra = "";
    /**
     * device type, default 0
     */
    public static String dvType = "0";
    /**
     * platform, default 0
     */
    public static String platform = "0";
    /**
     * app id
     */
    public static String appId;
    /**
     * app key, the signing key
     */
    public static String appKey;
    /**
     * device id
     */
    public static String deviceId = "";
    /**
     * common sdk version
     */
    public static String sdkVersion = "4.4.9";
    /**
     * new user, from the login's "new"
     */
    public static boolean newUser = false;
    /**
     * facebook app id
     */
    public static String facebookAppId = "";
    /**
     * app version
     */
    public static String appVersion;
    /**
     * is logged in
     */
    public static boolean loggedIn = false;
    /**
     * MFAnalytics state
     */
    public static boolean analyticsEnabled = true;
    /**
     * hide the navigation bar, default true
     */
    public static boolean hideNavEnabled = true;
    /**
     * single activity (float view in the activity, not the service), default true
     */
    public static boolean singleActivity = true;
    /**
     * switch account shown, default true
     */
    public static boolean switchAccountEnabled = true;

    // username, default ""
    public static String username = "";

    /**
     * login type (user_type), "Visitor" for a guest
     */
    public static String loginType;
    /**
     * server id
     */
    public static String serverId = "S1";
    /**
     * server name
     */
    public static String serverName = "unknown";
    /**
     * cp callback
     */
    public IMFListener listener = new IMFListener() {//cp callback request
        @Override
        public void onSuccess(final int requestCode, String resultData) {
            //cp request success
            Message msg = new Message();
            // Message layout: what is the request code and arg2 the outcome (0 success, -1 failed,
            // 1 quit, 2 purchase update). arg1 holds the result code on failure.
            msg.what = requestCode;
            msg.arg2 = 0;
            msg.obj = resultData;
            Handler mHandler = MF.mHandler;
            // With a handler set, delivery happens on that handler's thread. Without one,
            // MF.imfListener is called directly on the current thread and must then be non-null.
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                MF.imfListener.onSuccess(requestCode, resultData);
            }
        }

        @Override
        public void onFailed(final int requestCode, int resultCode, String resultData) {
            //cp request failed
            Message msg = new Message();
            msg.what = requestCode;
            msg.arg1 = resultCode;
            msg.arg2 = -1;
            msg.obj = resultData;
            Handler mHandler = MF.mHandler;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                MF.imfListener.onFailed(requestCode, resultCode, resultData);
            }
        }

        @Override
        public void onQuit(final int requestCode, String resultData) {
            //cp request quit
            Message msg = new Message();
            msg.what = requestCode;
            msg.arg2 = 1;
            msg.obj = resultData;
            Handler mHandler = MF.mHandler;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                MF.imfListener.onQuit(requestCode, resultData);
            }
        }

        @Override
        public void onPurchasesUpdate(Purchase purchase) {
            Message msg = new Message();
            // Purchase updates always use what 6, so a handler must check arg2 to tell them apart
            // from a request whose code is 6.
            msg.what = 6;
            msg.arg2 = 2;
            // The Purchase object itself travels in obj, not a string as in the other callbacks.
            msg.obj = purchase;
            Handler mHandler = MF.mHandler;
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            } else {
                MF.imfListener.onPurchasesUpdate(purchase);
            }
        }
    };
    /**
     * uuid
     */
    public static String uuid = "";

}
