/*
 * Acts as the entry point a game calls to start third-party services, log in, buy Google Play
 * products, share content, open SDK web pages and show a float button. Nearly all state is static,
 * held here and in MFContext, so every instance and the nested helpers read the same user,
 * handlers, float objects and listeners. AppInit runs first from the Application, then
 * initAndLogin sets up one float implementation and two main-looper handlers: mHandler turns
 * posted messages into IMFListener callbacks and user state, and TaskHandler polls messages and
 * purchases every few minutes. The host must forward onResume, onPause, onDestroy, permission
 * results and activity results (shareResults, nativeShareResults) for polling, permissions and
 * share callbacks to work. Subclasses implement loopRequestOneStorePurchases and
 * requestSamSungPurchases, which each poll cycle calls.
 */
package com.dropbox.mfsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.dropbox.mfsdk.analytics.AnalyticsTracker;
import com.dropbox.mfsdk.loader.AssetTextReader;
import com.dropbox.mfsdk.net.ObjectResponseCallback;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.entry.CountryInfo;
import com.dropbox.mfsdk.entry.OrderCache;
import com.dropbox.mfsdk.entry.OrderSignature;
import com.dropbox.mfsdk.entry.SdkConfig;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.enums.MFHostType;
import com.dropbox.mfsdk.fcm.FcmPush;
import com.dropbox.mfsdk.floatview.FloatViewManager;
import com.dropbox.mfsdk.floatwindow.FloatViewService;
import com.dropbox.mfsdk.google.BillingManager;
import com.dropbox.mfsdk.google.GPBridgeActivity;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.myinterface.OnLocalCountryListener;
import com.dropbox.mfsdk.myinterface.OnReceiveMessageListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.dropbox.mfsdk.request.HostAutoSelector;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.services.CheckPackageService;
import com.dropbox.mfsdk.services.ShareComponentReceiver;
import com.dropbox.mfsdk.utils.AppInfoUtils;
import com.dropbox.mfsdk.utils.AppUtils;
import com.dropbox.mfsdk.utils.ConfigReader;
import com.dropbox.mfsdk.utils.DateUtils;
import com.dropbox.mfsdk.utils.ImageUtils;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.OrderCacheStore;
import com.dropbox.mfsdk.utils.PermissionHelper;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.view.AgreementDialog;
import com.dropbox.mfsdk.view.AssociatePhoneDialog;
import com.dropbox.mfsdk.view.EvaluationDialog;
import com.dropbox.mfsdk.view.FloatingNoticeView;
import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.ViewDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;

public abstract class MF {

    /**
     * What code of the polling message on mTaskHandler: updateUserInfo queues it after 1 s,
     * onResume after 60 s, and onPause removes it. Each run removes pending copies and requeues
     * itself, so after a run one poll stays scheduled.
     */
    public static final int RED_POINT_HANDLE_WHAT = 1516;
    private static final String logTag = "MF";
    /**
     * Its listener receives billing callbacks and the pay-check, bind and switch failures raised
     * here, while imfListener receives what mHandler and TaskHandler deliver and failed order
     * creation.
     */
    public static MFContext mfContext = new MFContext();
    /**
     * Assigned by initAndLogin; mHandler, TaskHandler and failed order creation call it without a
     * null check, so those paths need initAndLogin to have run.
     */
    public static IMFListener imfListener;
    /**
     * Filled asynchronously after the INIT_SUCCESS message when assessCtrl is "1"; while it stays
     * null, evaluateByCore falls back to the store page.
     */
    private static ReviewInfo reviewInfo;
    //初始化handle
    public static Handler mHandler;
    //数据任务handle
    public static TaskHandler mTaskHandler;
    //浮标管理
    public static FloatViewService mFloatViewService;
    public static FloatViewManager mFM;
    public static NativeShareListener shareSheetListener;
    /**
     * Set only on Lollipop and later by initHandlers; when null, every poll uses the fixed 300 s
     * delay.
     */
    private ThreadLocalRandom random;
    /**
     * AppsFlyer 监听回调
     */
    private final AppsFlyerConversionListener appsFlyerListener = new AppsFlyerConversionListener() {
        @Override
        public void onAppOpenAttribution(Map<String, String> map) {
            for (String attrName : map.keySet()) {
                Logger2.debug("AF_LOG", "attribute: " + attrName + " = " + map.get(attrName));
            }
        }

        @Override
        public void onAttributionFailure(String s) {
            Logger2.warn("AF_LOG", "error onAttributionFailure : " + s);
        }

        @Override
        public void onConversionDataFail(String s) {
            Logger2.warn("AF_LOG", "error getting conversion data: " + s);
        }

        @Override
        public void onConversionDataSuccess(Map<String, Object> map) {
            for (String attrName : map.keySet()) {
                Logger2.debug("AF_LOG", "attribute: " + attrName + " = " + map.get(attrName));
            }
        }
    };
    /**
     * Called by the poll only when either message count is non-zero.
     */
    private OnReceiveMessageListener onReceiveMessageListener;
    /**
     * Handed to CheckPackageService when the bind connects, which is why startCheckPackageName
     * stores it before binding.
     */
    private OnCheckPackageListener onCheckPackageListener;
    /**
     * Created on the first Facebook share and reused; shareResults forwards activity results to
     * it, which is how the Facebook dialog callbacks are delivered.
     */
    private CallbackManager callbackManager;
    /**
     * Holds the callback of the latest share call and each call replaces it, so a photo or Line
     * share still open when another starts reports through the newer callback.
     */
    private ShareCallback shareCallback;
    /**
     * 支付监听
     */
    private final BillingManager.BillingListener billingListener = new BillingManager.BillingListener() {
        @Override
        public void onBillingClientSetupFinished() {

        }

        @Override
        public void onConsumeFinished(String token, int result, String msg) {
            // The consume result is only logged; nothing is reported to the game.
            if (result == BillingClient.BillingResponseCode.OK) {
                Logger2.info(logTag, "ConsumeSuccess:" + msg);
            } else {
                Logger2.info(logTag, "ConsumeFailure:" + result + "::" + msg);
            }
        }

        @Override
        public void onError(int code, String message) {
            // Billing errors use 3 as the first argument, the same value the pay checks in
            // OpenPayCenter and GooglePay use.
            MF.mfContext.listener.onFailed(3, code, message);
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase is reported on its own; an empty list reports nothing.
            for (Purchase purchase : purchases) {
                MF.mfContext.listener.onPurchasesUpdate(purchase);
            }
        }

        @Override
        public void onVerifySuccess(String jsonStr) {
            MF.mfContext.listener.onSuccess(3, jsonStr);
        }
    };
    /**
     * Bound by startCheckPackageName and unbound in onDestroy.
     */
    private final ServiceConnection checkPackageConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CheckPackageService.CheckPackageBinder binder = (CheckPackageService.CheckPackageBinder) service;
            // The cast holds only when the bound service returns its CheckPackageBinder; the
            // listener is pushed to the service again on every reconnect.
            binder.getService().setListener(MF.this.onCheckPackageListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger2.warn("CheckPackageNameService", "ConnectionFailure");
        }
    };
    //绑定浮标服务
    private final ServiceConnection floatViewConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            FloatViewService.FloatViewBinder binder = (FloatViewService.FloatViewBinder) service;
            // The reference arrives asynchronously after bindService, so right after initAndLogin
            // it can still be null, and show, hide and setBindVisible skip the service until it
            // connects.
            MF.mFloatViewService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so the null checks elsewhere stop using the disconnected service.
            MF.mFloatViewService = null;
            Logger2.warn("FloatViewService", "--------------disconnect");
        }
    };

    /**
     * Builds a ViewDialog holding FloatingNoticeView, full screen and centred, with 10 px padding on
     * the left and right.
     */
    public static void ForceUpdate(@NonNull Context context, String updateInfo) {
        ViewDialog dialog = ViewDialog.getInstance(context);
        dialog.showContentView(new FloatingNoticeView(context, dialog, updateInfo));
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(10, 0, 10, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
    }

    /**
     * Reports a bind failure with 4 as the first argument, the same value bindAccount uses for
     * code 4003.
     */
    public static void bindFailed(int code, String message) {
        MF.mfContext.listener.onFailed(4, code, message);
    }

    /**
     * Opens MFActivity with extra V 106; SINGLE_TOP reuses an MFActivity already on top instead of
     * stacking another. bindAccount calls it after checking init and visitor status, checks a
     * direct call skips.
     */
    public static void bindMFAccount(@NonNull Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.putExtra("V", 106);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * context must be an Activity, since the review flow casts it. Without prefetched reviewInfo
     * it opens the store page for the app's own package.
     */
    public static void evaluateByCore(@NonNull Context context) {
        if (reviewInfo != null) {
            final ReviewManager manager = ReviewManagerFactory.create(context);
            Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
            // The Play review flow reports completion, not whether a review was written, so only a
            // log line follows.
            flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    Logger2.info("Evaluate", "complete");
                }
            });
        } else {
            evaluateByStore(context, "");
        }
    }

    @UiThread
    public static void evaluateByStore(@NonNull Context context, String packageName) {
        // Any value other than "0" lets the store page open; the evaluateByCore fallback obeys the
        // same switch.
        if (SdkState.assessCtrl.equals("0")) return;
        try {
            Uri uri = Uri.parse("market://details?id=" + (packageName != null && !packageName.isEmpty() ? packageName : context.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Restricting the intent to the Play Store app makes startActivity throw when that app
            // is absent; the catch then opens the web page in any browser.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.warn("OPEN MARKET", e.getMessage());
            // The fallback launch has no catch of its own, so on a device with no app for the web
            // URL the exception reaches the caller.
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + (packageName != null && !packageName.isEmpty() ? packageName : context.getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens the customer page in MFActivity; with an empty customerUrl it only shows the
     * warn_notice toast.
     */
    public static void feedback(@NonNull Context context) {
        if (!RemoteRequestUrl.customerUrl().isEmpty()) {
            PreferenceHelper helper = PreferenceHelper.getInstance(context);
            String token = helper.getString("token");
            Intent intent = new Intent(context, MFActivity.class);
            // csCtrl "0" sends the token-based URL with V 102; any other value, null included,
            // sends V 1021 with the URL-encoded app name, server, role and user fields.
            if ("0".equals(SdkState.csCtrl)) {
                intent.putExtra("V", 102);
                intent.putExtra("R", RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appId + "&token=" + token + "&device_type=0");
            } else {
                intent.putExtra("V", 1021);
                try {
                    // URLEncoder.encode throws NullPointerException for a null value and the catch
                    // handles only UnsupportedEncodingException, so serverName, country and
                    // username must be non-null here; country is set by updateUserInfo.
                    String cstUrl = RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appId + "&app_name=" + URLEncoder.encode(AppInfoUtils.getAppName(context), "UTF-8")
                            + "&sname=" + URLEncoder.encode(MFContext.serverName, "UTF-8") + "&role=" + URLEncoder.encode(MFContext.country, "UTF-8")
                            + "&uid=" + MFContext.uuid
                            + "&username=" + URLEncoder.encode(MFContext.username, "UTF-8");
                    intent.putExtra("R", cstUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs only while hideNavEnabled is true, which setIsNeedHideNav sets. A non-Activity context
     * makes the cast throw; the exception is swallowed and the system bars stay as they are.
     */
    public static void hideNav(@NonNull Context context) {
        if (!MFContext.hideNavEnabled) return;
        try {
            int uiFlags;
            // Sticky immersive mode, from KitKat, lets a swipe show the bars briefly before they
            // hide again; older releases use low-profile dimming instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            } else {
                uiFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns to the logged-out state. Setting loggedIn to false also stops onResume from recreating
     * the task handler. The account becomes "Visitor", yet the bind entry is hidden here.
     */
    private static void resetUserInfo() {
        MFContext.loggedIn = false;
        MFContext.username = "";
        MFContext.uuid = "";
        MFContext.loginType = "Visitor";
        setBindVisible(false);
    }

    /**
     * Wraps outerLis in a PermissionRetryListener, so a plain denial shows the msgKey text with
     * retry and quit choices instead of reaching outerLis directly. It is package-private so
     * PermissionSettingsCallback can call it again for each retry.
     */
    static void requestPermissionsAndRetry(@NonNull Context context,
                                           OnPermissionListener outerLis, String msgKey, String[] permissions) {
        String message = ResourceHelper.getString(context, msgKey);
        PermissionRetryListener retryLis = new PermissionRetryListener(outerLis, context, message, msgKey, permissions);
        requestPermissions(context, retryLis, permissions);
    }

    /**
     * Below Android 5.1 a plain chooser is used; from 5.1 the chooser also reports the picked
     * target to ShareComponentReceiver through a broadcast PendingIntent with request code 3001.
     */
    private Intent createShareChooser(Activity activity, Intent intent) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Intent chooser;
        if (sdkVersion < Build.VERSION_CODES.LOLLIPOP_MR1) {
            chooser = Intent.createChooser(intent, null);
        } else {
            // From Android 12 a PendingIntent must declare its mutability; it is mutable because
            // the system adds the chosen component to the broadcast intent.
            int flags = sdkVersion < Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_MUTABLE;
            // 通过广播接收用户选择的分享目标
            chooser = Intent.createChooser(intent, null,
                    PendingIntent.getBroadcast(activity, 3001, new Intent(activity, ShareComponentReceiver.class),
                            flags).getIntentSender());
        }
        return chooser;
    }

    /**
     * Runs HostAutoSelector.autoSelect before anything else. Only Android 13 and later need
     * POST_NOTIFICATIONS at run time, and both outcomes are ignored, so a denial changes nothing
     * here. It shares request code 1002 with the other permission requests.
     */
    private void requestNotificationPermission(Context context) {
        HostAutoSelector.autoSelect(context, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionHelper.requestPermissions(context, 1002, new String[]{"android.permission.POST_NOTIFICATIONS"}, new PermissionHelper.PermissionCallback() {
                @Override
                public void onPermissionDenied(String[] perms, boolean always) {
                }

                @Override
                public void onPermissionGranted() {
                }
            });
        }
    }

    /**
     * The host Activity must forward its onRequestPermissionsResult here; otherwise no
     * PermissionHelper callback fires and the permission listeners never run.
     */
    public static void onRequestPermissionsResult(@NonNull Activity activity, int requestCode,
                                                  @NonNull String[] permissions, int[] grantResults) {
        PermissionHelper.handlePermissionResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * Marks the user as logged in. A "new" value of 1 sets newUser. The bind entry is shown
     * only for a null or "Visitor" user_type; for example, "Visitor" leads to
     * setBindVisible(true).
     */
    private static void saveUserInfo(JSONObject json) {
        MFContext.loggedIn = true;
        MFContext.username = json.getString("username");
        MFContext.uuid = json.getString("uuid");
        MFContext.loginType = json.getString("user_type");
        // fastjson's getIntValue gives 0 for an absent key, so a reply without "new" marks an
        // existing user.
        MFContext.newUser = json.getIntValue("new") == 1;
        String loginType = MFContext.loginType;
        setBindVisible(loginType == null || loginType.equals("Visitor"));
        String msg = MFContext.username + "|" + MFContext.uuid + "|" + MFContext.loginType + "|" + MFContext.newUser;
        Logger2.debug("InitUserInfo", msg);
    }

    /**
     * Results go to the shareCallback field, which shareImageToFacebook sets just before, and
     * arrive only once shareResults forwards the activity result to callbackManager.
     */
    private void sharePhotoToFacebook(@NonNull Activity activity, Bitmap bitmap) {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                shareCallback.onCancel();
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                shareCallback.onFailure(error.getMessage());
            }

            @Override
            public void onSuccess(Sharer.Result result) {
                shareCallback.onSuccess();
            }
        });
    }

    public static void requestMediaPermissions(final Activity activity, final MediaPermissionsListener lis) {
        // From Android 10 no storage permission is requested and lis is called at once; below that
        // an explanation dialog comes before the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lis.onPermissionGranted();
            return;
        }
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // lis is called only on a grant; both denial paths just show a toast, so the caller hears
        // nothing.
        requestPermissionsWithDialog(activity, new OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                lis.onPermissionGranted();
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                // The toast is posted to the UI thread so it works whichever thread delivers the
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceHelper.getString(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPermissionDenied() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceHelper.getString(activity, "permission_denied_toast"), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", permissions);
    }

    /**
     * context must be an Activity because of the cast. A permanent denial opens a dialog whose
     * confirm sends the user to the app's settings page with request code 1002, after which lis
     * gets no call from here; cancel calls onAlwaysDeniedAndCancel. A plain denial calls
     * onPermissionDenied.
     */
    public static void requestPermissions(@NonNull final Context context, final OnPermissionListener lis, final String... permissions) {
        final Activity activity = (Activity) context;
        PermissionHelper.requestPermissions(context, 1002, permissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                lis.onPermissionGranted();
            }

            @Override
            public void onPermissionDenied(String[] perms, boolean always) {
                if (always) {
                    String info = ResourceHelper.getString(context, "auth_notice_setting_msg");
                    String ok = "auth_re";
                    String cancel = "auth_quit";
                    PermissionHelper.showConfirmDialog(context, info, ok, cancel, new PermissionHelper.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            lis.onAlwaysDeniedAndCancel();
                        }

                        @Override
                        public void onConfirm() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivityForResult(intent, 1002);
                        }
                    });
                } else {
                    lis.onPermissionDenied();
                }
            }
        });
    }

    public static void requestPermissionsWithDialog(@NonNull final Context context, final OnPermissionListener listener,
                                                    String msgKey, final String retryMsgKey, final String... permissions) {
        // Example: when every requested permission is already held, missing is empty and the
        // listener is granted at once without a dialog; below Android 6 permissions are granted at
        // install, so the same branch applies.
        String[] missing = PermissionHelper.getMissingPermissions(context, permissions);
        if (missing.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String message = ResourceHelper.getString(context, msgKey);
            String ok_text = "auth_ok";
            // The dialog has only an OK choice and onCancel does nothing, so dismissing it leaves
            // the listener without any call.
            PermissionHelper.showConfirmDialog(context, message, ok_text, null, new PermissionHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    requestPermissionsAndRetry(context, listener, retryMsgKey, permissions);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            listener.onPermissionGranted();
        }
    }

    /**
     * Applies to whichever float implementation exists; with neither, the value is not kept, and
     * saveUserInfo applies it again on the next login result.
     */
    public static void setBindVisible(boolean bindVisible) {
        if (MF.mFM != null) {
            MF.mFM.setBindVisible(bindVisible);
        }
        if (MF.mFloatViewService != null) {
            MF.mFloatViewService.setBindVisible(bindVisible);
        }
    }

    /**
     * Reports a switch failure with 2 as the first argument.
     */
    public static void switchFailed(int code, String message) {
        MF.mfContext.listener.onFailed(2, code, message);
    }

    /**
     * Opens MFActivity with extra V 101 in single-top mode; switchAccount checks init first, a
     * direct call does not.
     */
    public static void switchMFAccount(@NonNull Context context) {
        Intent intent = new Intent(context, MFActivity.class);
        intent.putExtra("V", 101);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Delegates with the literal AppsFlyer key shown; the three-argument overload takes the key
     * from the caller.
     */
    public void AppInit(@NonNull Application application, String currencyCode) {
        AppInit(application, currencyCode, "YOUR_APPSFLYER_DEV_KEY");
    }

    /**
     * Sets up the device id, Firebase, the NoHttp client and, unless analytics was turned off
     * earlier (setStatistics(false) or the verify_tw host), AppsFlyer, Firebase Analytics and
     * Facebook activation.
     */
    public void AppInit(@NonNull Application application, String currencyCode, String afDevKey) {
        AppUtils.init(application);
        // The device id is read before AppsFlyer starts because setAndroidIdData passes it on.
        MFContext.deviceId = ConfigReader.getAndroidId(application);
        // The default Firebase app is created before FirebaseMessaging.getInstance, which needs
        // it.
        FirebaseApp.initializeApp(application);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        if (MFContext.analyticsEnabled) {
            AppsFlyerLib.getInstance().setDebugLog(true);
            AppsFlyerLib.getInstance().init(afDevKey, appsFlyerListener, application);
            AppsFlyerLib.getInstance().start(application);
            AppsFlyerLib.getInstance().setAndroidIdData(MFContext.deviceId);
            AnalyticsTracker.firebaseAnalytics = FirebaseAnalytics.getInstance(application);
            AppEventsLogger.activateApp(application);
        }
        // facebookAppId comes from the com.facebook.sdk.ApplicationId manifest meta-data and is
        // logged whether or not it is present.
        MFContext.facebookAppId = ConfigReader.getMetaData(application, "com.facebook.sdk.ApplicationId");
        Logger2.warn("fb_id:", MFContext.facebookAppId);
        SdkState.moneyCode = currencyCode;
        // Every NoHttp request then uses 10 s connect and read timeouts, three retries, no cache
        // or cookie store, and an SDKVersion header; this must run before the first NoHttp
        // request.
        InitializationConfig config = InitializationConfig.newBuilder(application)
                .connectionTimeout(10 * 1000)
                .readTimeout(10 * 1000)
                .cacheStore(new DBCacheStore(application).setEnable(false))
                .cookieStore(new DBCookieStore(application).setEnable(false))
                .addHeader("SDKVersion", MFContext.sdkVersion)
                .retry(3)
                .build();
        NoHttp.initialize(config);
    }

    /**
     * Starts a Google Play purchase in three stages: duplicate and in-progress checks on the order
     * cache keyed "Google" plus sku, a locked cache entry written before the server order is
     * created, then GPBridgeActivity launched with the new order id.
     */
    public void GooglePay(@NonNull Context context, String sku, String price, String userData) {
        final OrderCache orderCache = OrderCacheStore.get(context, "Google" + sku);
        // Example: a second call 4000 ms after the first finds createTime 4000 ms old, below
        // 10000, and returns without any callback.
        if (orderCache != null && new Date().getTime() - orderCache.getCreateTime() < 10000) {
            Logger2.warn("OpenPayCenter", "Overbooking");
            return;
        }
        // An entry with a purchase token that DateUtils does not yet treat as expired reports 3006
        // instead of starting a second purchase.
        if (orderCache != null && !orderCache.getToken().isEmpty() &&
                !DateUtils.isExpired(orderCache.getCreateTime())) {
            mfContext.listener.onFailed(3, 3006, "Purchase in progress.");
            Logger2.warn("Progressing orderCache:", orderCache.toString());
            return;
        }
        Date date = new Date();
        // The new entry replaces any older one for this sku; an absent userData is stored as the
        // text "null or empty", and the current uuid ties the entry to this user.
        OrderCache cache = new OrderCache.OrderCacheBuilder()
                .productId(sku)
                .extInfo(userData == null || userData.isEmpty() ? "null or empty" : userData)
                .createTime(date.getTime())
                .createTimeString(date.toString())
                .orderTime(date.getTime())
                .orderTimeString(date.toString())
                .uuid(MFContext.uuid)
                .channel("Google")
                .price(price)
                .lock(true)
                .build();
        // Saved before the network call so the 10-second guard also covers a request still in
        // flight.
        OrderCacheStore.save(context, "Google" + sku, cache);
        Logger2.info("WriteOrderCache", cache.toString());
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        String token = helper.getString("token");
        MFApi.createOrder(MFContext.uuid, sku, token, userData, new ResponseCallback<OrderSignature>() {
            @Override
            public void onSuccess(OrderSignature orderSignature) {
                // Storing the order id lets initiateExtInfo reuse it later instead of creating
                // another server order.
                OrderCacheStore.updateOrderId(context, "Google" + sku, orderSignature.order_id);
                Intent intent = new Intent(context, GPBridgeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("sku", sku);
                intent.putExtra("extInfo", userData);
                intent.putExtra("price", price);
                intent.putExtra("orderId", orderSignature.order_id);
                context.startActivity(intent);
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger2.warn("PAY_GET_ORDER", code + ":" + msg);
                // A failed order leaves the cache entry in place, so a retry within 10 s of
                // createTime is still dropped.
                imfListener.onFailed(3, code, msg);
            }
        });
    }

    /**
     * Ignored when analytics is off (setStatistics(false) or the verify_tw host).
     */
    public void LogEvent(@NonNull Context context, String id) {
        if (!MFContext.analyticsEnabled) return;
        AnalyticsTracker.getInstance().logEvent(context, id);
    }

    /**
     * Checks init and login with toasts, then stores payCode as platform and calls GooglePay,
     * without the config and extInfo checks of the four-argument overload.
     */
    @Deprecated
    public void OpenPayCenter(@NonNull Context context, @NonNull String id, String payCode, int money, String userData) {
        if (MFContext.appId == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(MFContext.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        MFContext.platform = payCode;
        GooglePay(context, id, payCode, userData);
    }

    /**
     * Needs appId and a saved mf_config; it reports 3002 when uninitialised and 3003 for a null or
     * empty userData, while a missing login only shows a toast. Example: userData "" for a
     * logged-in user gives onFailed(3, 3003, "ExtInfo invalid!").
     */
    public void OpenPayCenter(@NonNull Context context, @NonNull String id, String payCode, String userData) {
        if (MFContext.appId != null && PreferenceHelper.getInstance(context).getObject("mf_config") != null) {
            if (TextUtils.isEmpty(MFContext.uuid)) {
                Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
                return;
            }
            if (userData != null && !userData.isEmpty()) {
                MFContext.platform = payCode;
                GooglePay(context, id, payCode, userData);
                return;
            }
            mfContext.listener.onFailed(3, 3003, "ExtInfo invalid!");
            return;
        }
        mfContext.listener.onFailed(3, 3002, "Please init first");
    }

    public void adCompleteEvent(Context context, String ad_id, String ad_name) {
        MFApi.reportAdComplete(context, ad_id, ad_name);
    }

    public void adStartEvent(Context context, String ad_id, String ad_name) {
        MFApi.reportAdStart(context, ad_id, ad_name);
    }

    /**
     * Called on every poll cycle from TaskHandler on the main looper, so an implementation must
     * not block.
     */
    public abstract void loopRequestOneStorePurchases();

    /**
     * Called right after loopRequestOneStorePurchases in each poll cycle, also on the main looper.
     */
    public abstract void requestSamSungPurchases();

    /**
     * Needs appId and a saved mf_config, otherwise it only logs. Only a null or "Visitor"
     * loginType may bind; any other type gets failure 4003.
     */
    public void bindAccount(@NonNull Context context) {
        SdkConfig sdkConfig = (SdkConfig) PreferenceHelper.getInstance(context).getObject("mf_config");
        if (MFContext.appId == null || sdkConfig == null) {
            Logger2.warn("BindAccount", "Init first please");
            return;
        }
        String loginType = MFContext.loginType;
        if (loginType == null || loginType.equals("Visitor")) {
            bindMFAccount(context);
        } else {
            mfContext.listener.onFailed(4, 4003, "Non-visitor can not bind.");
        }
    }

    /**
     * The callback fires only for a non-empty extInfo field; null data or a missing or empty field
     * produce no call, and there is no failure callback.
     */
    public void getExtInfo(final OnExtInfoCallback onExtInfoCallback) {
        MFApi.fetchExtra(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                if (data == null) return;
                JSONObject json = JSON.parseObject(data);
                String extInfo = json.getString("extInfo");
                if (extInfo == null || extInfo.isEmpty()) return;
                onExtInfoCallback.onGetExtInfoSuccess(extInfo);
            }
        });
    }

    /**
     * super.onFailed runs first so the base callback's own failure handling happens before the
     * listener gets the message.
     */
    public void getLocalCountry(@NonNull final OnLocalCountryListener onLocalCountryListener) {
        MFApi.fetchLocalCountry(new ObjectResponseCallback<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo countryInfo) {
                onLocalCountryListener.onSuccess(countryInfo);
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                onLocalCountryListener.onFailure(msg);
            }
        });
    }

    /**
     * Maps each one-time product id to its formatted price; context must be an Activity. When the
     * response is OK but lists no products, neither callback runs.
     */
    public void getManageSkuPriceInfo(@NonNull Context context, @NonNull ArrayList<String> skuList,
                                      @NonNull final OnSkuPriceInfoCallback skuPriceInfoCallback) {
        BillingManager.getInstance((Activity) context).queryProducts(BillingClient.ProductType.INAPP,
                skuList, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult result,
                                                         @NonNull List<ProductDetails> productDetails) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Map<String, String> map = new HashMap<>();
                            if (!productDetails.isEmpty()) {
                                for (ProductDetails detail : productDetails) {
                                    String id = detail.getProductId();
                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                            detail.getOneTimePurchaseOfferDetails();
                                    // A product without one-time offer details throws
                                    // NullPointerException here, inside the billing callback, and
                                    // the caller gets no callback.
                                    Objects.requireNonNull(offerDetails);
                                    String price = offerDetails.getFormattedPrice();
                                    map.put(id, price);
                                }
                                Logger2.info("ResultSkuPriceInfoSuccess", map.toString());
                                skuPriceInfoCallback.onSuccess(map);
                            }
                        } else {
                            skuPriceInfoCallback.onFailed(new Throwable(result.getDebugMessage()));
                        }
                    }
                });
    }

    public String getSdkVersionName() {
        return MFContext.sdkVersion;
    }

    /**
     * Same flow for subscriptions: products without offers are skipped, so an OK response whose
     * products all lack offers still yields onSuccess with an empty map, while an empty product
     * list yields no call.
     */
    public void getSubscriptSkuPriceInfo(@NonNull Context context, @NonNull ArrayList<String> skuList,
                                         @NonNull final OnSkuPriceInfoCallback skuPriceInfoCallback) {
        BillingManager.getInstance((Activity) context).queryProducts(BillingClient.ProductType.SUBS,
                skuList, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult result,
                                                         @NonNull List<ProductDetails> productDetails) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Map<String, String> map = new HashMap<>();
                            if (!productDetails.isEmpty()) {
                                for (ProductDetails detail : productDetails) {
                                    String id = detail.getProductId();
                                    // 订阅商品的价格在订阅优惠信息中
                                    List<ProductDetails.SubscriptionOfferDetails> offerDetails =
                                            detail.getSubscriptionOfferDetails();
                                    if (offerDetails == null || offerDetails.isEmpty()) {
                                        continue;
                                    }
                                    // The price taken is that of the first pricing phase of the
                                    // first offer the billing library returns.
                                    String price = offerDetails.get(0).getPricingPhases()
                                            .getPricingPhaseList().get(0).getFormattedPrice();
                                    map.put(id, price);
                                }
                                skuPriceInfoCallback.onSuccess(map);
                            }
                        } else {
                            skuPriceInfoCallback.onFailed(new Throwable(result.getDebugMessage()));
                        }
                    }
                });
    }

    /**
     * Hides whichever float implementations exist; nothing is recorded, so showFloatView reverses
     * it.
     */
    public void hideFloatView() {
        if (MF.mFloatViewService != null) {
            MF.mFloatViewService.hideFloat();
        }
        if (MF.mFM != null) {
            MF.mFM.hide();
        }
    }

    /**
     * serverName starts equal to appId until updateUserInfo supplies another. The steps run in
     * order: float setup, MFApi.initXtj, the notification request, handler creation and FCM setup;
     * mHandler and mTaskHandler stay null until initHandlers runs here.
     */
    @SuppressLint("HandlerLeak")
    public void initAndLogin(@NonNull Context context, String appId, String appKey, IMFListener imfListener) {
        Logger2.info(logTag, "" + context.hashCode());
        MFContext.appId = appId;
        MFContext.serverName = appId;
        MFContext.appKey = appKey;
        MFContext.appVersion = AppInfoUtils.getVersionName(context);
        MF.imfListener = imfListener;
        // dvType is the text of the payway.txt asset.
        MFContext.dvType = AssetTextReader.readAssetText(context, "payway.txt");
        // When singleActivity, set through setSingleActivity, is false, the bound FloatViewService
        // is used; when true, FloatViewManager is. Only one of mFloatViewService and mFM is set
        // here.
        if (!MFContext.singleActivity) {
            Intent intent = new Intent(context, FloatViewService.class);
            context.startService(intent);
            // The service is both started and bound, so it keeps running until onDestroy stops it
            // as well as unbinding.
            context.bindService(intent, floatViewConnection, Context.BIND_AUTO_CREATE);
            Logger2.info(logTag, "start float button service");
        } else {
            mFM = FloatViewManager.getInstance();
            Logger2.info(logTag, "build float button manager");
        }
        MFApi.initXtj(context);
        requestNotificationPermission(context);
        initHandlers(context);
        FcmPush.init(context);
    }

    /**
     * Delegates with an empty extInfo, which is stored as "null or empty" if a new cache entry has
     * to be built.
     */
    public void initiateExtInfo(@NonNull Activity activity, Purchase purchase) {
        initiateExtInfo(activity, purchase, "");
    }

    public void initiateExtInfo(@NonNull final Activity activity, final Purchase purchase, String extInfo) {
        // Resumes a Play purchase that may lack a server order; only the first product id of the
        // purchase is used as the cache key.
        OrderCache orderCache = OrderCacheStore.get(activity, "Google" + purchase.getProducts().get(0));
        // With no entry, one is built in memory for the current user; it is saved only if order
        // creation succeeds.
        if (orderCache == null) {
            Date date = new Date();
            orderCache = new OrderCache.OrderCacheBuilder()
                    .productId(purchase.getProducts().get(0))
                    .extInfo(extInfo == null || extInfo.isEmpty() ? "null or empty" : extInfo)
                    .createTime(date.getTime())
                    .createTimeString(date.toString())
                    .uuid(MFContext.uuid)
                    .channel("google")
                    .price("0.00")
                    .lock(true)
                    .build();
            Logger2.warn("ReadOrderChase", "Order info no chase, create new one");
        } else {
            Logger2.warn("ReadOrderChase", orderCache.toString());
        }
        // An entry written for another user stops processing without any callback; a freshly built
        // entry carries the current uuid.
        if (!orderCache.getUuid().equals(MFContext.uuid)) {
            Logger2.warn("ChaseOrder", "Different user");
            return;
        }
        // Without an order id a server order is created first and the purchase is handled only
        // after it succeeds; an existing id is reused directly, so a cached purchase maps to one
        // server order.
        if (orderCache.getOrderId() == null || orderCache.getOrderId().isEmpty()) {
            PreferenceHelper helper = PreferenceHelper.getInstance(activity);
            String token = helper.getString("token");
            final OrderCache finalOrderCache = orderCache;
            MFApi.createOrder(MFContext.uuid, purchase.getProducts().get(0), token, orderCache.getExtInfo(), new ResponseCallback<OrderSignature>() {
                @Override
                public void onSuccess(OrderSignature orderSignature) {
                    Date date = new Date();
                    // The setters return the entry, so the updated entry is saved in one call
                    // under the same "Google" plus product key.
                    OrderCacheStore.save(activity, "Google" + purchase.getProducts().get(0), finalOrderCache
                            .setOrderTime(date.getTime())
                            .setOrderTimeString(date.toString())
                            .setOrderId(orderSignature.order_id)
                            .setLock(true));
                    Logger2.info("WriteOrderExtInfo", finalOrderCache.toString());
                    BillingManager.getInstance(activity).handlePurchase(purchase, orderSignature.order_id);
                }

                @Override
                public void onFailed(int code, String msg) {
                    Logger2.warn("PAY_GET_ORDER", code + ":" + msg);
                    imfListener.onFailed(3, code, msg);
                }
            });
        } else {
            BillingManager.getInstance(activity).handlePurchase(purchase, orderCache.getOrderId());
            Logger2.info("OldOrder", orderCache.toString());
        }
    }

    /**
     * The manager is checked first; with neither implementation set, the result is false.
     */
    public boolean isFloatShowing() {
        if (mFM != null)
            return mFM.isShowing();
        else if (mFloatViewService != null)
            return mFloatViewService.isShow();
        else
            return false;
    }

    /**
     * Removes the stored token and clears user state; no listener is called and the polling
     * handler keeps its schedule.
     */
    public void logOut(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        helper.remove("token");
        MF.resetUserInfo();
    }

    public void nativeShare(@NonNull Activity activity, String shareLabel, @NonNull String shareText, NativeShareListener listener) {
        // The listener is static, so a later share replaces it before the earlier chooser returns.
        shareSheetListener = listener;
        Intent shareSheetIntent = new Intent();
        shareSheetIntent.setAction(Intent.ACTION_SEND);
        shareSheetIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareSheetIntent.setType("text/plain");
        if (shareLabel != null && !shareLabel.isEmpty()) {
            shareSheetIntent.putExtra(Intent.EXTRA_TITLE, shareLabel);
        }
        // Request code 3002 routes the result through nativeShareResults.
        activity.startActivityForResult(createShareChooser(activity, shareSheetIntent), 3002);
    }

    public void nativeShare(@NonNull Activity activity, @NonNull Uri uri, NativeShareListener listener) {
        shareSheetListener = listener;
        Intent shareSheetIntent = new Intent();
        shareSheetIntent.setAction(Intent.ACTION_SEND);
        shareSheetIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareSheetIntent.setType("image/*");
        activity.startActivityForResult(createShareChooser(activity, shareSheetIntent), 3002);
    }

    /**
     * Must be called from the Activity's onActivityResult; any result for 3002 is reported as
     * success, whatever resultCode says.
     */
    public void nativeShareResults(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3002:
                if (shareSheetListener != null) {
                    shareSheetListener.onSuccess();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both handlers run on the main looper, so their callbacks may touch views and show toasts.
     */
    protected void initHandlers(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            random = ThreadLocalRandom.current();
        }
        mTaskHandler = new TaskHandler(context.getMainLooper(), this);
        // Message protocol: arg2 0 is success, -1 failure with arg1 as the code, 1 a quit, and 2 a
        // purchase update carried in obj; other arg2 values are ignored.
        mHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // For what 1, 2 and 4, obj must be a JSON user string; it updates the user state,
                // and a negative status turns the result into onQuit(7, "Account banned!") instead
                // of onSuccess. Example: what 2 with status -1 saves the user, then quits.
                if (msg.arg2 == 0) {
                    if (msg.what == 1) {
                        //刷新支付订阅
                        Logger2.debug("HandleMessage:", "INIT_SUCCESS");
                        // context must be an Activity here, since BillingManager.getInstance
                        // receives the cast.
                        BillingManager.getInstance((Activity) context).setListener(billingListener);
                        // The review info is prefetched only when assessCtrl is "1"; a failure is
                        // logged and reviewInfo stays null.
                        if (SdkState.assessCtrl.equals("1")) {
                            try {
                                final ReviewManager manager = ReviewManagerFactory.create(context);
                                Task<ReviewInfo> request = manager.requestReviewFlow();
                                request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ReviewInfo> task) {
                                        try {
                                            reviewInfo = task.getResult();
                                        } catch (Exception e) {
                                            Logger2.warn("GoogleReview", e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Logger2.warn("GoogleReview", e.getMessage());
                            }
                        }
                        JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                        saveUserInfo(jsonObject);
                        if (jsonObject.getIntValue("status") < 0) {
                            imfListener.onQuit(7, "Account banned!");
                            return;
                        }
                    }
                    if (msg.what == 2) {
                        Logger2.debug("HandleMessage:", "SWITCH_SUCCESS");
                        AppsFlyerLib.getInstance().setCustomerUserId(MFContext.uuid);
                        AppEventsLogger.setUserID(MFContext.uuid);
                        JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                        saveUserInfo(jsonObject);
                        if (jsonObject.getIntValue("status") < 0) {
                            imfListener.onQuit(7, "Account banned!");
                            return;
                        }
                    }
                    if (msg.what == 4) {
                        Logger2.debug("HandleMessage:", "BIND_SUCCESS");
                        JSONObject jsonObject = JSON.parseObject((String) msg.obj);
                        saveUserInfo(jsonObject);
                        if (jsonObject.getIntValue("status") < 0) {
                            imfListener.onQuit(7, "Account banned!");
                            return;
                        }
                    }
                    // Every other success code reaches onSuccess with obj passed on unchanged.
                    imfListener.onSuccess(msg.what, (String) msg.obj);
                    hideNav(context);
                } else if (msg.arg2 == -1) {
                    String msgStr = (String) msg.obj;
                    Logger2.debug("HandleMessage:", "FAILURE:" + msg.what + ":" + msg.arg1 + ":" + msgStr);
                    // A null message is passed on as "".
                    imfListener.onFailed(msg.what, msg.arg1, msgStr == null ? "" : msgStr);
                    hideNav(context);
                } else if (msg.arg2 == 1) {
                    Logger2.debug("HandleMessage:", "QUIT" + msg.what);
                    String msgStr = (String) msg.obj;
                    imfListener.onQuit(msg.what, msgStr);
                    // The quit message is also shown to the user as a toast.
                    Toast.makeText(context, msgStr, Toast.LENGTH_SHORT).show();
                } else if (msg.arg2 == 2) {
                    // obj must be a Purchase here; its first product id is logged.
                    Purchase purchase = (Purchase) msg.obj;
                    Logger2.debug("HandleMessage:", "PURCHASES_UPDATE" + purchase.getProducts().get(0));
                    imfListener.onPurchasesUpdate(purchase);
                }
            }
        };
    }

    /**
     * unbindService throws IllegalArgumentException for a connection that was never bound (the
     * float manager path binds no float service), so each unbind is caught on its own and the
     * later steps, including BillingManager.destroy, still run.
     */
    public void onDestroy(@NonNull Context context) {
        try {
            Intent intent = new Intent(context, FloatViewService.class);
            context.stopService(intent);
            try {
                context.unbindService(floatViewConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            context.stopService(new Intent(context, CheckPackageService.class));
            try {
                context.unbindService(checkPackageConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (BillingManager.peekInstance() != null) {
                BillingManager.peekInstance().destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops polling while the activity is paused; onResume schedules it again.
     */
    public void onPause(Context context) {
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
        }
    }

    /**
     * Returns early before initAndLogin has set up either float (mFM and mFloatViewService are
     * null). Polling and the billing listener are restarted on both float paths.
     */
    public void onResume(@NonNull Context context) {
        if (mFM == null && mFloatViewService == null) return;
        // The task handler is recreated only for a logged-in user.
        if (mTaskHandler == null && MFContext.loggedIn) {
            mTaskHandler = new TaskHandler(context.getMainLooper(), this);
        }
        if (mTaskHandler != null) {
            mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
            // Pending polls are removed first so repeated resumes keep a single poll, due 60 s
            // later.
            mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 60000);
        }
        //重新刷新订阅
        if (BillingManager.peekInstance() != null) {
            BillingManager.peekInstance().setListener(billingListener);
        }
    }

    public void openFeedback(@NonNull Context context) {
        feedback(context);
    }

    /**
     * FB_Page opens in whatever app handles the URL; an empty value only shows the warn_notice
     * toast.
     */
    public void openFs(@NonNull Context context) {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteRequestUrl.FB_Page)));
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Failure codes are 300 when uninitialised, 301 for no stored token or an empty uuid, and 303
     * for an empty hub URL. onSuccess fires right after the activity is started, not when the page
     * loads.
     */
    public void openGameHub(@NonNull Context context, OnOpenGameHubListener listener) {
        if (MFContext.appId == null) {
            listener.onFailed(300, "Please init first!");
            return;
        }
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        String token = helper.getString("token");
        if (token != null && !TextUtils.isEmpty(MFContext.uuid)) {
            if (RemoteRequestUrl.gameHub().isEmpty()) {
                listener.onFailed(303, "Url is empty.");
                return;
            }
            Intent intent = new Intent(context, MFActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("V", 105);
            intent.putExtra("V", 1021);
            try {
                // As in feedback, a null serverName, country or username makes encode throw
                // NullPointerException, which this catch does not handle.
                String hubUrl = RemoteRequestUrl.gameHub() + "?app_id=" + MFContext.appId
                        + "&app_name=" + URLEncoder.encode(AppInfoUtils.getAppName(context), "UTF-8") + "&sname=" + URLEncoder.encode(MFContext.serverName, "UTF-8")
                        + "&role=" + URLEncoder.encode(MFContext.country, "UTF-8")
                        + "&uid=" + MFContext.uuid
                        + "&username=" + URLEncoder.encode(MFContext.username, "UTF-8");
                intent.putExtra("R", hubUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            context.startActivity(intent);
            listener.onSuccess();
        } else {
            listener.onFailed(301, "Please login first!");
        }
    }

    /**
     * 群组跳转
     *
     * @param context 上下文
     * @param group   群组类型
     */
    public void openGroupPage(@NonNull Context context, GroupType group) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        switch (group) {
            case facebook:
                List<String> facebookPackageList = new ArrayList<>(1);
                facebookPackageList.add("com.facebook.katana");
                String facebookPageId = ConfigReader.getMetaData(context, "com.facebook.PAGE_ID");
                boolean facebookInstalled = ConfigReader.isAnyAppInstalled(context, facebookPackageList);
                // The Facebook app page link is used only when the Facebook app is installed and a
                // PAGE_ID meta-data exists; otherwise the PAGE_URL meta-data is opened, and with
                // neither the call only logs.
                if (facebookInstalled && facebookPageId != null) {
                    intent.setData(Uri.parse("fb://page/" + facebookPageId));
                } else {
                    String facebookPageUrl = ConfigReader.getMetaData(context, "com.facebook.PAGE_URL");
                    if (facebookPageUrl == null) {
                        Logger2.warn("OpenGroup", "Configuration facebook page url first");
                        return;
                    }
                    intent.setData(Uri.parse(facebookPageUrl));
                }
                break;
            case discord:
                // Discord needs its PAGE_URL meta-data; without it the call only logs.
                String discordPageUrl = ConfigReader.getMetaData(context, "com.discord.PAGE_URL");
                if (discordPageUrl == null) {
                    Logger2.warn("OpenGroup", "Configuration discord page url first");
                    return;
                }
                intent.setData(Uri.parse(discordPageUrl));
                break;
            default:
                break;
        }
        context.startActivity(intent);
    }

    /**
     * Opens User_Center in MFActivity with extra V 102; if getString returns null, concatenation
     * writes the text null into the URL. With an empty User_Center only a toast shows.
     */
    public void openUserCenter(@NonNull Context context) {
        if (!RemoteRequestUrl.User_Center.equals("")) {
            PreferenceHelper helper = PreferenceHelper.getInstance(context);
            String token = helper.getString("token");

            Intent intent = new Intent(context, MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra("R", RemoteRequestUrl.User_Center + "?token=" + token + "&dv_type=0&app_id=" + MFContext.appId);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, ResourceHelper.getString(context, "warn_notice"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 查询是否有未处理的订单
     *
     * @param context context
     * @param skuId   商品编号
     * @return json orderCache
     */
    public String queryProcessOrder(Context context, String skuId) {
        // Checks the "Google", then "OneStore", then "Samsung" key for the sku and returns the
        // first entry found as JSON, or "" when none exists. Example: sku "gem_100" is looked up
        // first as "Googlegem_100".
        OrderCache orderCache = OrderCacheStore.get(context, "Google" + skuId);
        if (orderCache != null) {
            return JSON.toJSONString(orderCache);
        }
        orderCache = OrderCacheStore.get(context, "OneStore" + skuId);
        if (orderCache != null) {
            return JSON.toJSONString(orderCache);
        }
        orderCache = OrderCacheStore.get(context, "Samsung" + skuId);
        if (orderCache != null) {
            return JSON.toJSONString(orderCache);
        }
        return "";
    }

    public void setChangeAccountVisible(boolean visible) {
        // Only stores the flag in MFContext.
        MFContext.switchAccountEnabled = visible;
    }

    public void setDebugLog(boolean isDebug) {
        // NoHttp and Logger2 follow isDebug, but the Facebook logging behaviours are added on
        // every call; the Facebook SDK emits them only while its debug mode is on.
        Logger.setDebug(isDebug);
        Logger.setTag("MFSDK");
        Logger2.setDebug(isDebug);
        FacebookSdk.setIsDebugEnabled(isDebug);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_INFO);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.GRAPH_API_DEBUG_WARNING);
    }

    public void setEnv(MFHostType env) {
        RemoteRequestUrl.setHostType(env);
    }

    /**
     * hideNav reads it on every call, so a change applies from the next handler result or failure.
     */
    public void setIsNeedHideNav(boolean isNeedHideNav) {
        MFContext.hideNavEnabled = isNeedHideNav;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        this.onReceiveMessageListener = onReceiveMessageListener;
    }

    /**
     * initAndLogin reads it, so it must be called before initAndLogin to take effect.
     */
    public void setSingleActivity(boolean singleActivity) {
        MFContext.singleActivity = singleActivity;
    }

    /**
     * On by default; to skip AppsFlyer and Facebook activation, turn it off before AppInit.
     * LogEvent checks it on every call.
     */
    public void setStatistics(boolean enable) {
        MFContext.analyticsEnabled = enable;
    }

    /**
     * The URI is read into a Bitmap only after the media permission flow succeeds. An IOException
     * while reading is reported to cb as a failure.
     */
    public void shareImageToFacebook(@NonNull final Activity activity, final Uri uri, final ShareCallback cb) {
        this.shareCallback = cb;
        requestMediaPermissions(activity, new MediaPermissionsListener() {

            @Override
            public void onPermissionGranted() {
                try {
                    Bitmap image = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    sharePhotoToFacebook(activity, image);
                } catch (IOException e) {
                    e.printStackTrace();
                    cb.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Goes through the same media permission flow as the URI variant; from Android 10 that flow
     * grants at once.
     */
    public void shareImageToFacebook(@NonNull final Activity activity, final Bitmap bitmap, final ShareCallback cb) {
        this.shareCallback = cb;
        requestMediaPermissions(activity, new MediaPermissionsListener() {

            @Override
            public void onPermissionGranted() {
                sharePhotoToFacebook(activity, bitmap);
            }
        });
    }

    /**
     * Runs only after the media permission flow grants; the resolved file path is put into a
     * line.me share URL, and request 2001 makes shareResults report success.
     */
    public void shareImageToLine(@NonNull final Activity activity, final Uri uri, final ShareCallback cb) {
        this.shareCallback = cb;
        requestMediaPermissions(activity, new MediaPermissionsListener() {
            @Override
            public void onPermissionGranted() {
                String imagePath;
                // From KitKat ImageUtils.getPath resolves the URI; older releases read the data
                // column directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    imagePath = ImageUtils.getPath(activity, uri);
                } else {
                    imagePath = ImageUtils.getDataColumn(activity, uri, null, null);
                }
                Uri shareUri = Uri.parse("https://line.me/R/share?image=" + imagePath);
                Intent shareIntent = new Intent(Intent.ACTION_VIEW, shareUri);
                activity.startActivityForResult(shareIntent, 2001);
            }
        });
    }

    /**
     * Needs no permission; the Facebook callbacks call cb directly, and shareResults must forward
     * the activity result for them to fire.
     */
    public void shareLinkToFaceBook(@NonNull Activity activity, String linkUrl, final ShareCallback cb) {
        this.shareCallback = cb;
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(linkUrl)).build();
        ShareDialog dialog = new ShareDialog(activity);
        dialog.show(content);
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                cb.onSuccess();
            }

            @Override
            public void onCancel() {
                cb.onCancel();
            }

            @Override
            public void onError(@NonNull FacebookException error) {
                cb.onFailure(error.getMessage());
            }
        });
    }

    public void shareResults(int requestCode, int resultCode, Intent data) {
        // Request 2001, used by the Line shares, counts as success whatever resultCode says.
        if (requestCode == 2001 && shareCallback != null) {
            shareCallback.onSuccess();
        }
        if (callbackManager != null) {
            // Every result also goes to callbackManager, which dispatches only the request codes
            // registered with it.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds a line.me share URL from the URL-encoded text and reports success through
     * shareResults for request 2001. A null content makes URLEncoder.encode throw
     * NullPointerException, which the catch does not handle.
     */
    public void shareTextToLine(@NonNull Activity activity, String content, final ShareCallback cb) {
        this.shareCallback = cb;
        String encodeContent = null;
        try {
            encodeContent = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Uri shareUri = Uri.parse("https://line.me/R/share?text=" + encodeContent);
        Intent shareIntent = new Intent(Intent.ACTION_VIEW, shareUri);
        activity.startActivityForResult(shareIntent, 2001);
    }

    public void showAgreement(@NonNull Context context, AgreementType agreementType) {
        new AgreementDialog(context, agreementType).show();
    }

    public void showAssociatePhoneDialog(Context context, AssociatePhoneDialog.OnAssociatePhoneListener l) {
        // An empty username counts as logged out; a null listener is allowed.
        if (MFContext.username.isEmpty()) {
            if (l != null) {
                l.onFailed("Please login first.");
            }
            return;
        }
        // The dialog style is looked up by name at run time; getIdentifier returns 0 when the app
        // defines no CustomDialog style.
        Dialog dialog = new AssociatePhoneDialog(context,
                context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()), l);
        dialog.show();
    }

    @UiThread
    public void showEvaluationDialog(@NonNull Context context, String evaluate_title, String evaluate_description,
                                     String evaluate_button, String close_button, OnEvaluationDialogClickListener evaluation_listener) {
        if (MFContext.appId == null) {
            Toast.makeText(context, "Please init first!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(MFContext.uuid)) {
            Toast.makeText(context, "Please login first!", Toast.LENGTH_SHORT).show();
            return;
        }
        // With assessCtrl "0" no dialog shows and the listener gets onUnopened; any other value
        // shows the dialog.
        if (SdkState.assessCtrl.equals("0")) {
            evaluation_listener.onUnopened();
        } else {
            Dialog dialog = new EvaluationDialog(context, close_button, evaluate_title,
                    evaluate_description, evaluate_button, evaluation_listener);
            dialog.show();
        }
    }

    public void showFloatView(@NonNull Context context) {
        if (MF.mFloatViewService != null) {
            Logger2.warn("float", "show");
            MF.mFloatViewService.showFloat();
        }
        if (MF.mFM != null) {
            MF.mFM.show(context);
        }
    }

    public void showWebView(@NonNull Activity activity, String url) {
        if (url.isEmpty()) {
            Logger2.warn("OPEN_WEB", "Url cannot be empty");
            return;
        }
        if (!url.startsWith("http")) {
            Logger2.warn("OPEN_WEB", "Illegal format url");
            return;
        }
        Intent intent = new Intent(activity, MFActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("V", 109);
        intent.putExtra("R", url);
        activity.startActivity(intent);
    }

    public void startCheckPackageName(@NonNull Context context, OnCheckPackageListener onCheckPackageListener) {
        // The listener is stored before binding because the connection passes it to the service
        // once connected.
        this.onCheckPackageListener = onCheckPackageListener;
        Intent intent = new Intent(context, CheckPackageService.class);
        context.bindService(intent, checkPackageConnection, Context.BIND_AUTO_CREATE);
    }

    public void switchAccount(@NonNull Context context) {
        // Needs appId and a saved mf_config; unlike bindAccount it does not check the user type.
        SdkConfig sdkConfig = (SdkConfig) PreferenceHelper.getInstance(context).getObject("mf_config");
        if (MFContext.appId == null || sdkConfig == null) {
            Logger2.warn("SwitchAccount", "Init first please");
            return;
        }
        switchMFAccount(context);
    }

    /**
     * Unlike LogEvent it is not gated by analyticsEnabled.
     */
    public void tutorialCompletionEvent(@NonNull Context context) {
        AnalyticsTracker.getInstance().logTutorialCompletion(context);
    }

    public void updateUserInfo(@NonNull Context context, String serverId, String serverName, String country, boolean isCreate) {
        // Null or empty serverId and serverName keep the previous values; an empty country falls
        // back to the username, e.g. country "" with username "player1" stores "player1".
        if (serverId != null && !serverId.isEmpty()) {
            MFContext.serverId = serverId;
        }
        if (serverName != null && !serverName.isEmpty()) {
            MFContext.serverName = serverName;
        }
        if (country != null && !country.isEmpty()) {
            MFContext.country = country;
        } else {
            MFContext.country = MFContext.username;
        }
        Logger2.debug("UpdateUserInfo", MFContext.serverId + "|" + MFContext.serverName + "|" + MFContext.country);
        // isCreate is sent as "1" or "0".
        MFApi.reportEnterEvent(context, isCreate ? "1" : "0");
        if (MF.mTaskHandler != null) {
            // Queued without clearing earlier polls; the first poll that runs removes the others
            // before requeuing, so they collapse into one cycle.
            MF.mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, 1000);
        }
        FcmPush.getToken(context);
    }

    /**
     * Runs the periodic poll on the main looper; as an inner class it reads the enclosing
     * instance's message listener and random and calls its abstract purchase polls.
     */
    final private class TaskHandler extends Handler {

        WeakReference<MF> mfRef;

        TaskHandler(Looper looper, MF mf) {
            super(looper);
            mfRef = new WeakReference<>(mf);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == RED_POINT_HANDLE_WHAT) {
                // Counts come from the data object of the reply; any parse error or absent field
                // is caught and logged, skipping the rest of that update.
                MFApi.fetchCsMessage(new ObjectResponseCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject json = JSON.parseObject(data);
                            JSONObject message = json.getJSONObject("data");
                            // getInteger returns an Integer, so an absent total or msg_cs throws
                            // NullPointerException on unboxing and lands in the catch below.
                            int total = message.getInteger("total");
                            int csCount = message.getInteger("msg_cs");
                            // The listener is called only when at least one count is non-zero;
                            // total 0 with msg_cs 2 still calls it.
                            if (onReceiveMessageListener != null && (total != 0 || csCount != 0)) {
                                onReceiveMessageListener.onReceiveMessage(total, csCount);
                            }
                            String banned = message.getString("banned");
                            // The manager shows both indicators, the service only the total dot.
                            if (mFM != null) {
                                mFM.updateState(total != 0, csCount != 0);
                            }
                            if (MF.mFloatViewService != null) {
                                mFloatViewService.showDot(total != 0);
                            }
                            // Only the exact string "Y" triggers onQuit(7), after the counts were
                            // already delivered.
                            if (banned != null && banned.equals("Y")) {
                                imfListener.onQuit(7, "Account be banned");
                            }
                        } catch (Exception e) {
                            Logger2.warn("CsMsgException", e.getMessage());
                        }
                    }
                });
                // These purchase queries run on every cycle, whatever the message request returns.
                if (BillingManager.peekInstance() != null) {
                    BillingManager.peekInstance().queryPurchases();
                }
                loopRequestOneStorePurchases();
                requestSamSungPurchases();
                // Pending polls are removed so this cycle leaves exactly one queued.
                mTaskHandler.removeMessages(RED_POINT_HANDLE_WHAT);
                // The delay ranges from 300 to 599 s. Example: nextInt(300) returning 120 gives
                // 420 s, so the next poll comes after 420000 ms; without random it is always
                // 300000 ms.
                int delay = 300;
                if (random != null) {
                    delay += random.nextInt(300);
                }
                delay *= 1000;
                Logger2.debug("RED_POINT_HANDLE_DELAY", String.valueOf(delay));
                mTaskHandler.sendEmptyMessageDelayed(RED_POINT_HANDLE_WHAT, delay);
            }
        }
    }

    /**
     * Called only with a non-empty extInfo; getExtInfo has no failure path.
     */
    public interface OnExtInfoCallback {
        void onGetExtInfoSuccess(String extInfo);
    }

    public interface OnPermissionListener {
        //权限获取成功
        void onPermissionGranted();
        //权限被永久拒绝并取消弹窗
        void onAlwaysDeniedAndCancel();
        //权限被拒绝但未弹窗
        void onPermissionDenied();
    }

    /**
     * onFailed codes are 300, 301 and 303 from openGameHub.
     */
    public interface OnOpenGameHubListener {
        void onSuccess();
        void onFailed(int code, String msg);
    }

    /**
     * Keys are product ids and values the store's formatted prices; onFailed carries the billing
     * debug message.
     */
    public interface OnSkuPriceInfoCallback {
        void onSuccess(Map<String, String> result);
        void onFailed(Throwable error);
    }

    /**
     * Only the granted case exists; denials end with a toast inside requestMediaPermissions.
     */
    public interface MediaPermissionsListener {
        void onPermissionGranted();
    }

}
