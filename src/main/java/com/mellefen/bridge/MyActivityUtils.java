/*
 * Connects a Cocos2d-x game's script layer to the MFSdk account, payment, sharing and analytics
 * calls and to the AdsManager rewarded-video ads. init must run first: it stores the activity in a
 * static field that almost every other method relies on, picks the app credentials by package
 * name, and registers the ad, package-check and message listeners; initAndLogin then starts the
 * SDK session. SDK and ad callbacks report back by posting JavaScript calls on AppDelegate to the
 * GL thread through runOnGLThread. The host activity forwards its lifecycle, key and
 * activity-result events to the matching methods here. Login uuid, video source and reward flag
 * are instance state shared between request methods and the callbacks they trigger.
 */
package com.mellefen.bridge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.android.billingclient.api.Purchase;
import com.dropbox.mfsdk.MFSdk;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.GroupType;
import com.dropbox.mfsdk.myinterface.IMFListener;
import com.dropbox.mfsdk.myinterface.NativeShareListener;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.myinterface.OnReceiveMessageListener;
import com.dropbox.mfsdk.myinterface.ShareCallback;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.dorvafen.adsdk.AdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityUtils {
    private static String archiveData = "";
    private static final String TAG = "SMIL";

    /**
     * Set only by init; it must be assigned before any method that uses it is called, including
     * the SDK and ad callbacks.
     */
    private static Cocos2dxActivity mActivity = null;
    /**
     * init overwrites this with the object it is called on, so getInstance afterwards returns that
     * same object rather than creating another.
     */
    private static MyActivityUtils instance = null;
    /**
     * Credentials passed to initAndLogin; init replaces both this and appKey for one specific
     * package name and leaves them unchanged for every other package.
     */
    private String appid = "YOUR_APP_ID";
    private String appKey = "YOUR_APP_KEY";
    /**
     * Source of the rewarded video currently showing, set by showVideoAd and sent again with the
     * completion event in onAdRewarded.
     */
    private String videoSource = "";
    /**
     * Reset to false by each showVideoAd, set true by onAdRewarded and read by onAdClosed to
     * choose the 1 or 0 result.
     */
    private boolean videoIsSuc = false;
    /**
     * uuid from the last login success (what 1); a switch-account success compares its uuid
     * against it to decide whether the game must reset.
     */
    private String loginUuid = "";

    //创建文件Uri
    public static android.net.Uri getFileUri(Context context,File imageFile){
        try {
            Log.i(TAG,"getUriForFile:" + context.getPackageName() + ".fileprovider");
            String authority = context.getPackageName() + ".fileprovider"; //FileProvider的属性android:authorities的属性值
            android.net.Uri imageUri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                imageUri = FileProvider.getUriForFile(context,authority,imageFile);
            }else{
                imageUri = android.net.Uri.fromFile(imageFile);
            }
            return imageUri;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Creates an instance on first call only if init has not already stored one; later calls
     * return the stored object.
     */
    public static MyActivityUtils getInstance() {
        if (instance == null) {
            instance = new MyActivityUtils();
        }
        return instance;
    }

    public MyActivityUtils() {
    }

    /**
     * Copies the drawing cache into a new immutable bitmap so the result stays valid after finally
     * disables the cache; if the cache is null or the copy throws, the exception is logged and
     * null is returned.
     */
    private Bitmap getScreenShot() {
        View v = mActivity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = null;
        try {
            v.setDrawingCacheEnabled(true);
            Bitmap drawingCache = v.getDrawingCache();
            bitmap = drawingCache.copy(drawingCache.getConfig(), false);
        } catch (Exception ex) {
            Log.i("GetScreenShot", "Failed to create screenshot", ex);
        } finally {
            v.setDrawingCacheEnabled(false);
        }
        return bitmap;

    }

    /**
     * Parses the SDK's JSON string with fastjson and reads its "uuid" field; the result is null
     * when the field is absent.
     */
    private String getUserUuid(String data){
        String uuid = (String) JSON.parseObject(data).get("uuid");
        return uuid;
    }

    public void bindAccount() {
        MFSdk.getInstance().bindAccount(mActivity);
    }

    public void chageFloatView(boolean show) {
        if(show){
            Log.i(TAG, "显示悬浮球");
            MFSdk.getInstance().showFloatView(mActivity);
        }else{
            MFSdk.getInstance().hideFloatView();
        }
    }

    /**
     * Only the back key's down event is consumed: it finishes the activity through exit and
     * returns true; the up event and all other keys return false.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.i(TAG,"调用退出接口---->");
            MyActivityUtils.this.exit();
            return true;
        } else {
            return false;
        }
    }

    public void evaluation() {
        MFSdk.getInstance();
        MF.evaluateByCore(mActivity);
    }

    /**
     * Returns null when the file does not exist, when decodeFile cannot decode it, or when any
     * exception is thrown.
     */
    public Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the default locale's language code, for example "en" for an English locale
     * regardless of its country.
     */
    public String getLanguage() {
        Locale locale = Locale.getDefault();        // 获取当前系统语言环境
        return locale.getLanguage();
    }

    public void getProductList(String productIds){
        // No trimming is done, so "a, b" yields the ids "a" and " b"; an empty string yields a
        // single empty id.
        String[] idListStr = productIds.split(",");
        Log.e(TAG, "idListStr : " + idListStr);
        ArrayList<String> _productIds = new ArrayList<>();
        for (String id: idListStr) {
            _productIds.add(id);
        }
        Log.e(TAG, "_productIds : " + _productIds);
        // Prices arrive asynchronously as a map of product id to price string, which is copied
        // into one JSON object and handed to AppDelegate.getProductListCb. onFailed only logs, so
        // the script receives no callback on failure.
        MFSdk.getInstance().getManageSkuPriceInfo(mActivity, _productIds, new MF.OnSkuPriceInfoCallback() {
            @Override
            public void onSuccess(Map<String, String> result) {
                Log.i(TAG, "getProductListCb succ:");
                JSONObject jsonObject=new JSONObject();
                for(String key : result.keySet()){
                    try{
                        jsonObject.put(key, result.get(key));
                    }catch (JSONException e){
                        throw new RuntimeException(e);
                    }
                    Log.i(TAG, "getManageSkuPriceInfo key:" + key + ", value:" + result.get(key));
                }
                String finalOutput = jsonObject.toString();
                // Script code must run on the GL thread, so the JSON string is captured and
                // evaluated there instead of on the SDK's callback thread.
                mActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "getProductListCb finalOutput:" + finalOutput);
                        Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.getProductListCb('" + finalOutput + "')");
                    }
                });
            }

            @Override
            public void onFailed(Throwable error) {
                Log.i(TAG, "getProductListCb fail:");
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * Order matters: mActivity must be assigned before initAd and the listener registrations,
     * which all pass it to the SDKs.
     */
    public void init(Cocos2dxActivity activity) {
        instance = this;
        mActivity = activity;
        String packageName = mActivity.getPackageName();
        if(packageName.equals("com.dorvafen.wjswg")){
            appid = "YOUR_APP_ID_2";
            appKey = "YOUR_APP_KEY_2";
        }
        initAd();
        startCheckPackageName();
        setOnReceiveMessageListener();
    }

    /**
     * The what code selects the event kind in both onSuccess and onFailed; codes not listed in a
     * switch are ignored.
     */
    public void initAndLogin(){
        MFSdk.getInstance().initAndLogin(mActivity, appid , appKey, new IMFListener() {

            @Override
            public void onQuit(int what, String message) {
                // Only quit code 7 is handled, by opening the account switch flow; every other
                // code does nothing.
                if (what == 7) {
                    MFSdk.getInstance().switchAccount(mActivity);
                }
            }

            @Override
            public void onPurchasesUpdate(Purchase purchase) {
                // A purchase whose first SKU equals the listed id gets the extra tag argument,
                // every other purchase uses the two-argument form; get(0) needs at least one SKU
                // in the purchase.
                if(purchase.getSkus().get(0).equals("commorefunwjswprrgp")){
                    MFSdk.getInstance().initiateExtInfo(mActivity , purchase , "yuzhuce");
                }else{
                    MFSdk.getInstance().initiateExtInfo(mActivity , purchase);
                }
            }

            @Override
            public void onFailed(int what, int messageCode, String message) {
                switch (what) {
                    case 1:
                        Log.i(TAG,"login fail :" + what + " " + messageCode + " " + message );
                        // 重新登录接口
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.i(TAG,"重新登录");
                                        MyActivityUtils.this.initAndLogin();
                                    }
                                }, 1000);
                        break;
                    case 3:
                        Log.i(TAG,"支付失败 messageCode:" + messageCode + " message:" + message);
                        break;
                    case 4:
                        if (messageCode == 4003) {
                            Log.i(TAG,"非游客账号不能绑定");
                        }
                        break;
                }
            }
            
            @Override
            public void onSuccess(int what, String data) {
                Log.i(TAG, "IMFListener what:" + what + " data:"+ data);
                switch (what){
                    case 1:// 初始化、登录成功
                        // Stored so a later switch-account success (case 2) can tell a different
                        // user from the same one.
                        loginUuid = getUserUuid(data);
                        Log.i(TAG, "初始化成功 data:" + data + " uuid:"+ loginUuid);
                        // The raw data string is passed to AppDelegate.loginCb on the GL thread,
                        // and the float view is then shown for the logged-in user.
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "loginCb username:" + data);
                                Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.loginCb('" + data + "')");
                            }
                        });
                        chageFloatView(true);
                        break;
                    case 4:// 转正成功
                        Log.i(TAG, "绑定账号成功 data:" + data);
                        mActivity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.bindSucc('" + data + "')");
                            }
                        });
                        break;
                    case 2:// 切换账户登录成功
                        String uuid = getUserUuid(data);
                        // Only a different uuid resets the game; switching back into the same
                        // account logs and keeps the current game state.
                        if(!uuid.equals(loginUuid)){
                            Log.i(TAG, "切换账号成功 data:" + data + " uuid:"+ uuid);
                            mActivity.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.resetGame()");
                                }
                            });
                        }else{
                            Log.i(TAG, "切换账号uuid相同 data:" + data + " uuid:"+ loginUuid);
                        }
                        break;
                    case 3:// 支付和物品发放成功
                        Log.i(TAG, "支付成功 data:" + data);
                        break;
                }
            }
        });
    }

    /**
     * The listener only logs the total and customer-service message counts; nothing is forwarded
     * to the script.
     */
    private void setOnReceiveMessageListener() {
        MFSdk.getInstance().setOnReceiveMessageListener(new OnReceiveMessageListener() {
            @Override
            public void onReceiveMessage(int messageCount, int customerCount){
                Log.i(TAG, "总消息数:" + messageCount + " 客服消息数:" + customerCount);
            }
        });
    }

    public void navigativeToLine(String url) {
        // startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW
        // for the parsed url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mActivity.startActivity(intent);
    }

    //Activity相关
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Both share-result handlers receive every result, so whichever share path started the
        // activity gets its outcome.
        MFSdk.getInstance().shareResults(requestCode, resultCode, data);
        MFSdk.getInstance().nativeShareResults(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Releases the SDK and the ad banner together with the activity.
        MFSdk.getInstance().onDestroy(mActivity);
        AdsManager.destroyBanner(mActivity);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public void onPause() {
        Log.d(TAG, "onPause");
        // onPause and onResume forward to both the SDK and AdsManager, keeping them in step with
        // the activity.
        MFSdk.getInstance().onPause(mActivity);
        AdsManager.onPause(mActivity);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
    }

    public void onRestart() {
        Log.d(TAG, "onReStart");
    }

    public void onResume() {
        Log.d(TAG, "onResume");
        MFSdk.getInstance().onResume(mActivity);
        AdsManager.onResume(mActivity);
    }

    public void onStart() {
        Log.d(TAG, "onStart");
        // onStart and onStop forward only to the AdsManager start and stop hooks; the SDK gets no
        // start or stop call.
        AdsManager.onTapjoyStart(mActivity);
    }

    public void onStop() {
        Log.d(TAG, "onStop");
        AdsManager.onTapjoyStop(mActivity);
    }

    public void openFeedback() {
        MFSdk.getInstance().openFeedback(mActivity);
    }

    public void openGroupPage(String type) {
        // Any type other than "discord", including unknown strings, opens the facebook group page.
        if(type.equals("discord")){
            MFSdk.getInstance().openGroupPage(mActivity, GroupType.discord);
        }else{
            MFSdk.getInstance().openGroupPage(mActivity, GroupType.facebook);
        }
    }

    public void pay(String productId, String price, String orderId) {
        Log.i(TAG, "pay productId:" + productId +" price:" + price + " orderid:" + orderId);
        // The payment outcome arrives in the initAndLogin listener as what 3, in onSuccess or
        // onFailed, where it is only logged.
        MFSdk.getInstance().OpenPayCenter(mActivity, productId ,price, orderId);
    }

    public void reportAnalytics(String eventName , String eventSuffix) {
        Log.i(TAG, "reportAnalytics" + eventName + "," + eventSuffix);
        // Name and suffix are joined with an underscore, for example "level" and "5" become the
        // event "level_5".
        MFSdk.getInstance().LogEvent(mActivity, eventName + "_" + eventSuffix);
    }

    public void shareImg(String type, String path) {
        // The bitmap is inserted into MediaStore to obtain a content Uri that other apps can read.
        // insertImage returns null when the insert fails, e.g. for a missing file; uri is then null.
        String imgPath = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), getDiskBitmap(path), null, null);
        Uri uri = imgPath == null ? null : Uri.parse(imgPath);
        Log.i(TAG, "分享图片 " + type + ":" + path);
        // "line" and "default" share the MediaStore uri, even when it is null; any other type
        // decodes the file again and passes the bitmap itself.
        switch (type){
            case "line":
                MFSdk.getInstance().shareImageToLine(mActivity, uri, new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "分享成功");
                    }
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "分享取消");
                    }
                    @Override
                    public void onFailure(String errMsg) {
                        Log.i(TAG, "分享失败:" + errMsg);
                    }
                });
                break;
            case "default":
                MFSdk.getInstance().nativeShare(mActivity, uri, new NativeShareListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, "Share Success!!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onShared(ComponentName componentName) {

                    }

                });
                break;
            default:
                // This branch takes a Bitmap instead of a Uri, so the file is decoded a second
                // time; the bitmap is null when the file is missing.
                MFSdk.getInstance().shareImageToFacebook(mActivity, getDiskBitmap(path), new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(mActivity, "Share Success!!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mActivity, "Share Cancel!!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Toast.makeText(mActivity, "Share Failure!!", Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    public void shareTxt(String type, String txt) {
        Log.i(TAG, "分享 " + type + ":" + txt);
        // "line" uses the text share; every other type uses the system share with an empty string
        // before the text.
        switch (type){
            case "line":
                MFSdk.getInstance().shareTextToLine(mActivity, txt, new ShareCallback() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "分享成功");
                    }
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "分享取消");
                    }
                    @Override
                    public void onFailure(String errMsg) {
                        Log.i(TAG, "分享失败:" + errMsg);
                    }
                });
                break;
            default:
                MFSdk.getInstance().nativeShare(mActivity,"", txt, new NativeShareListener() {
                    @Override
                    public void onSuccess() {
                        Log.i(TAG, "分享成功");
                    }
                    @Override
                    public void onShared(ComponentName componentName) {
                    }
                });
                break;
    }
    }

    public void showAgreement(String key) {
        // Keys other than "rules", "terms" and "policy" open nothing.
        switch (key){
            case "rules":
                MFSdk.getInstance().showAgreement(mActivity, AgreementType.rules);
                break;
            case "terms":
                MFSdk.getInstance().showAgreement(mActivity, AgreementType.terms);
                break;
            case "policy":
                MFSdk.getInstance().showAgreement(mActivity, AgreementType.policy);
                break;
        }
    }

    public void showVideoAd(String source) {
        Log.i(TAG, "showVideo:"+source);
        // The flag is reset and the source recorded before the ad is requested, so the callbacks
        // of this showing read values that belong to it; the result reaches the script from
        // onAdClosed or onAdShowFailed.
        videoIsSuc = false;
        videoSource = source;
        MFSdk.getInstance().adStartEvent(mActivity, videoSource, "");
        AdsManager.showRewardedVideo();
    }

    public void startCheckPackageName() {
        // onDisable only logs; no other action is taken when the check fires.
        MFSdk.getInstance().startCheckPackageName(mActivity, new OnCheckPackageListener() {
            @Override
            public void onDisable() {
                Log.i(TAG, "startCheckPackageName");
            }
        });
    }

    public void tutorialCompletionEvent(){//新手引导完成调用接口
        MFSdk.getInstance().tutorialCompletionEvent(mActivity); //教程完成
    }

    public void updateUserInfo(String serverId, String serverName, String country, boolean isCreate) {
        MFSdk.getInstance().updateUserInfo(mActivity, serverId, serverName, country, isCreate);
    }

    /**
     * Initializes the ad SDK for rewarded video only; the listener turns ad events into
     * AppDelegate.rewardVideoCb calls on the GL thread.
     */
    private void initAd(){
       Log.i(TAG, "initAd");
       Log.i(TAG, "" + mActivity.getPackageName());
       AdsManager.initSdkWithoutTapjoy(mActivity,"YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO);
       AdsManager.setRewardedVideoListener(new LevelPlayRewardedVideoListener() {
           @Override
           public void onAdAvailable(AdInfo adInfo) {
               Log.i(TAG, "reward - onAdAvailable");
           }

           @Override
           public void onAdUnavailable() {
               Log.i(TAG, "reward - onAdUnavailable");
           }

           @Override
           public void onAdOpened(AdInfo adInfo) {
                Log.i(TAG, "reward - onAdOpened");

           }

           @Override
           public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
               Log.i(TAG, "reward - onAdShowFailed");
               // A failed show reports false, while a closed ad reports 1 or 0, so the script must
               // accept both forms.
               mActivity.runOnGLThread(new Runnable() {
                   @Override
                   public void run() {
                       Log.i(TAG, "rewardVideoCb :false");
                       Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.rewardVideoCb(false)");
                   }
               });
           }

           @Override
           public void onAdRewarded(Placement placement, AdInfo adInfo) {
               Log.i(TAG, "reward - onAdRewarded");
               // The completion event is sent only when showVideoAd recorded a non-empty source;
               // the reward flag is set either way.
               if(!videoSource.equals("")){
                   MFSdk.getInstance().adCompleteEvent(mActivity, videoSource, "");
               }
               videoIsSuc = true;
           }

           @Override
           public void onAdClicked(Placement placement, AdInfo adInfo) {
                Log.i(TAG, "reward - onAdClicked");

           }

           @Override
           public void onAdClosed(AdInfo adInfo) {
                Log.i(TAG, "reward - onAdClosed");
                // For example, a reward followed by close gives rewardVideoCb(1), and a close
                // without a reward gives rewardVideoCb(0).
                final String result = videoIsSuc? "1" : "0";
               mActivity.runOnGLThread(new Runnable() {
                   @Override
                   public void run() {
                       Log.i(TAG, "rewardVideoCb :"+result);
                       Cocos2dxJavascriptJavaBridge.evalString("AppDelegate.rewardVideoCb("+result+")");
                   }
               });
           }
       });
   }

    public void exit() {
        // Called from dispatchKeyEvent on back press; it finishes the stored activity.
        mActivity.finish();
    }
}
