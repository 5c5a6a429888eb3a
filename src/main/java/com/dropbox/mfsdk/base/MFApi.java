/*
 * Builds the SDK's HTTP calls to its backend with NoHttp. Each static method fills a parameter map
 * or query string from shared MFContext fields and the caller's arguments, creates a GET or POST
 * string request against a RemoteRequestUrl address, and adds it to the RequestManager queue under
 * a numeric request id. Responses go to a listener that wraps the caller's callback, or straight
 * to a listener the caller passes in. Most account, phone, createOrder and Google purchase calls
 * sign their parameters with Crypto. The XTJ event reports instead send a token that initXtj
 * fetched and saved in preferences. MFContext values are read at call time, so they must be filled
 * before these methods run.
 */
package com.dropbox.mfsdk.base;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dropbox.mfsdk.net.CallbackResponseListener;
import com.dropbox.mfsdk.net.JsonResponseListener;
import com.dropbox.mfsdk.net.ObjectResponseCallback;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.net.StringResponseListener;
import com.dropbox.mfsdk.entry.UserInfo;
import com.dropbox.mfsdk.network.RequestManager;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.ConfigReader;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>
 * From url request
 * </p>
 */
public class MFApi {

    /**
     * get cs msg new url request
     *
     * @param callback callback
     */
    public static void fetchCsMessage(
            ObjectResponseCallback callback) {
        // The query is built by hand. Only username goes through Uri.encode, so the app id and
        // device id are appended as they are and must already be URL-safe.
        StringBuilder urlBuilder = new StringBuilder(RemoteRequestUrl.CsMsgNew());
        urlBuilder.append("?").append("app_id").append("=").append(MFContext.appId);
        urlBuilder.append("&").append("username").append("=").append(Uri.encode(MFContext.username));
        urlBuilder.append("&").append("dv_id").append("=").append(MFContext.deviceId);
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.GET);
        RequestManager.getInstance().add(9, request, new CallbackResponseListener(callback));
    }


    /**
     * @param originalJson
     * @param purchaseToken
     * @param amount
     * @param orderNo
     * @param timedMillis
     * @param errno
     * @param error
     * @param callback
     */
    public static void reportTimedOrder(String originalJson,
                                        String purchaseToken,
                                        String amount,
                                        String orderNo,
                                        long timedMillis,
                                        int errno,
                                        String error,
                                        ResponseCallback callback) {
        // A fresh formatter per call keeps a non-thread-safe SimpleDateFormat from being shared.
        // The output uses the device's default locale and time zone, so the same millis can yield
        // different strings on different devices.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = sdf.format(new Date(timedMillis));
        // Delegates so both entry points send one payload shape; they differ only in how
        // trade_time is produced.
        reportOrder(originalJson, purchaseToken, amount, orderNo, formattedDate, errno, error, callback);
    }

    /**
     * report billing original json
     *
     * @param originalJson
     * @param callback
     */
    public static void reportOrder(String originalJson,
                                   String purchaseToken,
                                   String amount,
                                   String orderNo,
                                   String purchaseTime,
                                   int errno,
                                   String error,
                                   ResponseCallback callback) {
        // purchaseToken goes out under "orderId" and orderNo under "order_id". Keep these key
        // spellings when changing the payload.
        Map<String, Object> params = new HashMap<>();
        params.put("originalJson", originalJson);
        params.put("orderId", purchaseToken);
        params.put("order_id", orderNo);
        params.put("amount", amount);
        params.put("error", error);
        params.put("errno", errno);
        params.put("trade_time", purchaseTime);
        params.put("app_id", MFContext.appId);
        params.put("dv_type", "0");
        params.put("username", MFContext.username);
        params.put("uuid", MFContext.uuid);
        params.put("v_sdk", MFContext.sdkVersion);
        params.put("v_app", MFContext.appVersion);
        params.put("dv_id", MFContext.deviceId);

        // This payload is posted to the Log URL without any Crypto signature.
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.Log(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(11, request, new CallbackResponseListener(callback));
    }

    public static void reportEnterEvent(Context context, String servNew) {
        // When analytics is off, nothing is queued and no token is read.
        if (!MFContext.analyticsEnabled) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("username", MFContext.username);
        data.put("server_id", MFContext.serverId);
        data.put("server_name", MFContext.serverName);
        data.put("serv_new", servNew);
        data.put("uuid", MFContext.uuid);

        // Reads the token that initXtj saves under "xtj_token". Before initXtj has stored one,
        // whatever getString returns for a missing key is sent as the token.
        String token = PreferenceHelper.getInstance(context).getString("xtj_token");

        Map<String, Object> params = new HashMap<>();
        params.put("event", "entered");
        // The event fields travel as one JSON string under "data" rather than as separate form
        // fields.
        params.put("data", JSON.toJSONString(data));
        params.put("token", token);

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        // Request id 113 is shared by all three XTJ event reports. Only onSuccess is overridden
        // here, and it just logs the response.
        RequestManager.getInstance().add(113,
                request,
                new CallbackResponseListener(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.info("Analytics", "Sync Enter Event Success:" + response);
                    }
                })
        );
    }

    public static void initXtj(Context context) {
        if (!MFContext.analyticsEnabled) {
            return;
        }

        String storedToken = PreferenceHelper.getInstance(context).getString("xtj_token");
        // Once a token has been stored, later calls return without any network request.
        if (storedToken != null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appId);
        params.put("device_type", "0");
        // The device id here comes from ConfigReader.getAndroidId, not from MFContext.deviceId.
        params.put("device_id", ConfigReader.getAndroidId(context));

        // The first true flag wins, checked in this order. For example, with both IsChessClass and
        // IsDebug set, platform is "3"; with none set, it is "2".
        if (com.dropbox.mfsdk.request.RemoteRequestUrl.IsChessClass) {
            params.put("platform", "3");
        } else if (com.dropbox.mfsdk.request.RemoteRequestUrl.IsUsEu) {
            params.put("platform", "6");
        } else if (com.dropbox.mfsdk.request.RemoteRequestUrl.IsDebug) {
            params.put("platform", "-1");
        } else if (com.dropbox.mfsdk.request.RemoteRequestUrl.IsKoLocal) {
            params.put("platform", "5");
        } else {
            params.put("platform", "2");
        }

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Init(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(112, request, new CallbackResponseListener(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger2.info("event", response);
                    JSONObject jsonObject = JSON.parseObject(response);

                    // Only messageCode 1200 stores a token. Any other code, or an exception
                    // swallowed below, leaves nothing stored, so the next initXtj call requests
                    // again.
                    if (jsonObject.getIntValue("messageCode") == 1200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String token = data.getString("token");
                        // The context captured from the outer call is used when the response
                        // arrives, possibly much later.
                        PreferenceHelper.getInstance(context).putString("xtj_token", token);
                    }
                } catch (Exception ignore) {

                }
            }
        }));
    }

    /**
     * Same shape as reportEnterEvent, but the data carries ad_source and ad_type and the event
     * name is "ad_complete".
     */
    public static void reportAdComplete(Context context, String adSource, String adType) {
        if (!MFContext.analyticsEnabled) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("username", MFContext.username);
        data.put("server_id", MFContext.serverId);
        data.put("server_name", MFContext.serverName);
        data.put("uuid", MFContext.uuid);
        data.put("ad_source", adSource);
        data.put("ad_type", adType);

        String token = PreferenceHelper.getInstance(context).getString("xtj_token");

        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_complete");
        params.put("data", JSON.toJSONString(data));
        params.put("token", token);

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(113,
                request,
                new CallbackResponseListener(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.info("Analytics", "Sync Ad Complete Event Success:" + response);
                    }
                })
        );
    }

    /**
     * Identical to reportAdComplete apart from the "ad_start" event name and the log text.
     */
    public static void reportAdStart(Context context, String adSource, String adType) {
        if (!MFContext.analyticsEnabled) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("username", MFContext.username);
        data.put("server_id", MFContext.serverId);
        data.put("server_name", MFContext.serverName);
        data.put("uuid", MFContext.uuid);
        data.put("ad_source", adSource);
        data.put("ad_type", adType);

        String token = PreferenceHelper.getInstance(context).getString("xtj_token");

        Map<String, Object> params = new HashMap<>();
        params.put("event", "ad_start");
        params.put("data", JSON.toJSONString(data));
        params.put("token", token);

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.XTJ_Event(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(113,
                request,
                new CallbackResponseListener(new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger2.info("Analytics", "Sync Ad Start Event Success:" + response);
                    }
                })
        );
    }

    /**
     * verify phone
     *
     * @param code        phone code
     * @param listener response
     */
    public static void associatePhone(Context context, String code, JsonResponseListener listener) {
        // Uses the "token" preference, a different key from the "xtj_token" used by the event
        // reports.
        String token = PreferenceHelper.getInstance(context).getString("token");
        Map<String, Object> map = new HashMap<>();

        map.put("code", code);
        map.put("token", token);
        // Crypto.sign runs before "signature" is put, so it signs exactly the fields already in
        // the map. A field added after this line would travel unsigned.
        map.put("signature", Crypto.sign(map));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.associatePhone(), RequestMethod.POST);

        request.add(map);
        // The caller's listener is queued directly, so the caller handles the raw response.
        RequestManager.getInstance().add(15, request, listener);
    }

    /**
     * create order
     *
     * @param uuid        uuid
     * @param productId   product id
     * @param token       user token
     * @param extInfo
     * @param callback    response
     */
    public static void createOrder(String uuid, String productId, String token, String extInfo, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appId);
        params.put("uuid", uuid);
        params.put("extInfo", extInfo);
        params.put("product_id", productId);
        params.put("token", token);
        // dv_type comes from MFContext.dvType here, while the other requests send a fixed 0.
        params.put("dv_type", MFContext.dvType);
        params.put("dv_id", MFContext.deviceId);
        params.put("v_sdk", MFContext.sdkVersion);
        params.put("v_app", MFContext.appVersion);
        // The signature covers all nine fields above, including extInfo as the caller passed it.
        params.put("signature", Crypto.sign(params));

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.createOrder(), RequestMethod.POST);
        request.add(params);
        // JsonResponseListener wraps the callback here, whereas reportOrder and the event reports
        // use CallbackResponseListener.
        RequestManager.getInstance().add(10, request, new JsonResponseListener(callback));
    }

    public static void uploadFcmToken(String fcmToken,
                                      ResponseCallback<String> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", MFContext.appId);
        params.put("username", MFContext.username);
        params.put("fcm_token", fcmToken);
        // Signed with signLegacy, whereas the other signed requests here use sign.
        params.put("signature", Crypto.signLegacy(params));

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.fcmToken(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(13, request, new JsonResponseListener(callback));
    }

    /**
     * fetch plugins
     *
     * @param listener response
     */
    public static void fetchPlugins(OnResponseListener listener) {
        // Only app_id goes into the query, and the caller's raw OnResponseListener handles the
        // reply.
        StringBuilder urlBuilder = new StringBuilder(RemoteRequestUrl.plugin());
        urlBuilder.append("?").append("app_id").append("=").append(MFContext.appId);
        Request<String> request = NoHttp.createStringRequest(urlBuilder.toString(), RequestMethod.GET);
        RequestManager.getInstance().add(99, request, listener);
    }

    /**
     * forgot password
     *
     * @param mailAddr for password
     * @param callback response observer
     */
    public static void forgotPassword(String mailAddr, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("email", mailAddr);
        params.put("signature", Crypto.sign(params));

        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.ForgotPassword(), RequestMethod.POST);
        request.add(params);
        RequestManager.getInstance().add(3, request, new JsonResponseListener(callback));
    }

    /**
     * fetch extra
     *
     * @param callback response
     */
    public static void fetchExtra(ResponseCallback callback) {
        // A parameterless GET of the extra URL.
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.extra(), RequestMethod.GET);
        RequestManager.getInstance().add(8, request, new JsonResponseListener(callback));
    }

    /**
     * get local country url request
     *
     * @param callback callback
     */
    public static void fetchLocalCountry(ObjectResponseCallback callback) {
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.localCountry(), RequestMethod.GET);
        // The only request here that uses StringResponseListener.
        RequestManager.getInstance().add(12, request, new StringResponseListener(callback));
    }

    public static void notifyGooglePurchase(String originalJson, String signatures, String orderId, ResponseCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("originalJson", originalJson);
        params.put("signatures", signatures);
        params.put("order_id", orderId);
        // The app version is sent under the key "s".
        params.put("s", MFContext.appVersion);
        params.put("app_id", MFContext.appId);
        params.put("dv_id", MFContext.deviceId);
        params.put("uuid", MFContext.uuid);
        params.put("dv_type", "0");
        params.put("signature", Crypto.sign(params));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.googleNotify(), RequestMethod.POST);
        request.add(params);
        // Request id 9 is also used by fetchCsMessage.
        RequestManager.getInstance().add(9, request, new CallbackResponseListener(callback));
    }

    /**
     * bind account
     *
     * @param email    email
     * @param account  account name
     * @param password password
     * @param platform platform
     * @param nick     nick name
     * @param callback response
     */
    public static void bindAccount(String platform, String account, String password, String email, String nick, ResponseCallback<UserInfo> callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("app_id", MFContext.appId);
        map.put("dv_id", MFContext.deviceId);
        // dv_type is the Integer 0 here, while reportOrder and notifyGooglePurchase put the String
        // "0".
        map.put("dv_type", 0);
        map.put("account", account);
        map.put("password", password);
        map.put("email", email);
        map.put("nickname", nick);
        map.put("signature", Crypto.sign(map));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.mfBind(), RequestMethod.POST);
        request.add(map);
        RequestManager.getInstance().add(4, request, new JsonResponseListener(callback));
    }

    /**
     * switch account
     *
     * @param email    email
     * @param account  account
     * @param password password
     * @param platform platform
     * @param nick     nick name
     * @param callback response
     */
    public static void switchAccount(String platform, String account, String password, String email, String nick, ResponseCallback<UserInfo> callback) {
        // Same fields and signing as bindAccount; only the mfSwitch URL and request id 2 differ.
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("app_id", MFContext.appId);
        map.put("dv_id", MFContext.deviceId);
        map.put("dv_type", 0);
        map.put("account", account);
        map.put("password", password);
        map.put("email", email);
        map.put("nickname", nick);
        map.put("signature", Crypto.sign(map));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.mfSwitch(), RequestMethod.POST);
        request.add(map);
        RequestManager.getInstance().add(2, request, new JsonResponseListener(callback));
    }

    /**
     * send SMS code
     *
     * @param context
     * @param dialCode
     * @param phoneNumber
     * @param listener
     */
    public static void sendSmsCode(Context context, String dialCode, String phoneNumber, JsonResponseListener listener) {
        // Needs the stored login token. The dial code and number are sent as separate fields,
        // along with the current MFContext username.
        String token = PreferenceHelper.getInstance(context).getString("token");
        Map<String, Object> map = new HashMap<>();
        map.put("dialcode", dialCode);
        map.put("phone", phoneNumber);
        map.put("username", MFContext.username);
        map.put("token", token);
        map.put("signature", Crypto.sign(map));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.sendCode(), RequestMethod.POST);
        request.add(map);
        RequestManager.getInstance().add(14, request, listener);
    }

    /**
     * local account login
     *
     * @param account  account
     * @param password password
     * @param platform platform
     * @param callback response
     */
    public static void loginLocalAccount(String platform, String account, String password, ResponseCallback<UserInfo> callback) {
        // Like bindAccount but without email or nickname; posted to the localAccount URL under id
        // 5.
        Map<String, Object> map = new HashMap<>();
        map.put("platform", platform);
        map.put("app_id", MFContext.appId);
        map.put("dv_id", MFContext.deviceId);
        map.put("dv_type", 0);
        map.put("account", account);
        map.put("password", password);
        map.put("signature", Crypto.sign(map));
        Request<String> request = NoHttp.createStringRequest(RemoteRequestUrl.localAccount(), RequestMethod.POST);
        request.add(map);
        RequestManager.getInstance().add(5, request, new JsonResponseListener(callback));
    }
}
