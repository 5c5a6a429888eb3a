/*
 * Picks the server host the SDK talks to by posting one signed entry request to each candidate
 * host in parallel, then applies the returned configuration, notice and user data to shared static
 * state and reports the outcome to the SDK listener. autoSelect drives everything: it builds a
 * fresh request queue sized to the candidate list, and each request's callback either applies its
 * response or starts the whole selection again. The static selected flag and failedAttempts
 * counter are shared across calls and across the parallel callbacks. Only the first reply with a
 * success status is applied, and retries stop after the sixth failure; passing isReset true clears
 * both before a new round.
 */
package com.dropbox.mfsdk.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.analytics.AnalyticsTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.AccountList;
import com.dropbox.mfsdk.entry.LoginData;
import com.dropbox.mfsdk.entry.SdkConfig;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.net.ApiResponse;
import com.dropbox.mfsdk.utils.AppInfoUtils;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostAutoSelector {
    /**
     * Hosts tried in each round. When a non-default environment flag is set, this list is replaced
     * by the single current host, and because the list is static that replacement persists for
     * later calls.
     */
    private static List<String> hostCandidates = new ArrayList<String>() {{
        add("https://sdk.sdkhost.example");
    }};

    /**
     * Counts failed requests across rounds until a reset. Each failed request increments it, so a
     * round with several candidates can add more than one.
     */
    private static int failedAttempts = 0;
    /**
     * Set once an entry response with status success is applied. After that, later successes are
     * ignored and later failures report an error instead of retrying.
     */
    private static boolean selected = false;

    /**
     * isReset true starts a fresh selection by clearing the counter and the flag. Retries call
     * back with false, so the counter keeps growing toward its limit.
     */
    public static void autoSelect(Context context, final boolean isReset){
        if (isReset){
            failedAttempts = 0;
            selected = false;
        }
        if (RemoteRequestUrl.IsDebug ||
                RemoteRequestUrl.IsChessClass||
                RemoteRequestUrl.IsTwCheck||
                RemoteRequestUrl.IsKoLocal||
                RemoteRequestUrl.IsUsEu
        ) {//非默认环境只用当前地址
            hostCandidates.clear();
            hostCandidates.add(RemoteRequestUrl.getHOST());
        }
        // A new queue per call with one thread per candidate lets all hosts be tried at the same
        // time.
        RequestQueue requestQueue = NoHttp.newRequestQueue(hostCandidates.size());
        for (int i = 0; i < hostCandidates.size(); i++) {
            final int hostIndex = i;
            String host = hostCandidates.get(i);
            Logger2.debug("-", host);

            String token = PreferenceHelper.getInstance(context).getString("token");

            Map<String, Object> args = new HashMap<>();
            args.put("app_id", MFContext.appId);
            args.put("dv_type", "0");
            args.put("v_app", AppInfoUtils.getVersionName(context));
            args.put("v_sdk", MFContext.sdkVersion);
            args.put("dv_id", MFContext.deviceId);
            if (null != token) {
                args.put("token", token);
            }
            // The signature is computed from the map as it stands here, so it has to be added
            // after every field it signs.
            args.put("signature", Crypto.sign(args));

            Request<String> request = NoHttp.createStringRequest(host + "/rest/v3/entry", RequestMethod.POST);
            request.add(args);

            // hostIndex serves both as the request's what value and as the captured index that
            // maps the response back to its host.
            requestQueue.add(hostIndex, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    // Each call has its own queue: its threads end once its requests have run.
                    requestQueue.stop();
                    // Once a host has been selected, any later reply from another candidate is
                    // ignored.
                    if (selected) {
                        return;
                    }
                    try {
                        // The host is stored before the body is parsed, so a reply that fails to
                        // parse or lacks a success status still leaves this host set until another
                        // reply replaces it.
                        RemoteRequestUrl.setHOST(hostCandidates.get(hostIndex));

                        String body = response.get();
                        Logger2.debug("AutoSelectResponse", body);

                        TypeReference<ApiResponse<LoginData>> type = new TypeReference<ApiResponse<LoginData>>() {
                        };
                        ApiResponse<LoginData> resp = JSON.parseObject(body, type);

                        if (null != resp.status && resp.status.equals("success")) {
                            selected = true;

                            SdkConfig sdkConfig = resp.data.config;
                            PreferenceHelper.getInstance(context).putObject("mf_config", sdkConfig);

                            RemoteRequestUrl.FB_Page = sdkConfig.getFacebook_page();

                            RemoteRequestUrl.Customer = sdkConfig.getCustomer();

                            RemoteRequestUrl.User_Center = sdkConfig.getUser_center();

                            if(null != sdkConfig.getGamehub_url() && !sdkConfig.getGamehub_url().isEmpty()){
                                RemoteRequestUrl.gameHubUrl = sdkConfig.getGamehub_url();
                            }

                            SdkState.content = resp.data.notice.content;
                            SdkState.href = resp.data.notice.href;
                            SdkState.force = resp.data.notice.force;
                            // Missing control flags fall back to "0" and a missing theme to an
                            // empty string, so these four SdkState fields never hold null after a
                            // success.
                            SdkState.csCtrl = sdkConfig.getCs_ctrl() == null ? "0" : sdkConfig.getCs_ctrl();
                            SdkState.assessCtrl = sdkConfig.getAssess_ctrl() == null ? "0" : sdkConfig.getAssess_ctrl();
                            SdkState.theme = sdkConfig.getTheme() == null ? "" : sdkConfig.getTheme();
                            SdkState.withMessenger = sdkConfig.getWith_messenger() == null ? "0" : sdkConfig.getWith_messenger();
                            SdkState.extra = sdkConfig.getDr_limit();
                            Logger2.info("U:", SdkState.describe());

                            if (null != resp.data.device_users && !resp.data.device_users.isEmpty()) {
                                PreferenceHelper.getInstance(context).putObject("mf_account", new AccountList(resp.data.device_users));
                            }

                            if (null != resp.data.user) {
                                PreferenceHelper.getInstance(context).putString("token", resp.data.user.getToken());

                                // A non-empty notice diverts to the forced update flow with the
                                // user data, skipping the success callback and both analytics
                                // events.
                                if (null != SdkState.content && !SdkState.content.isEmpty()) {
                                    MF.ForceUpdate(context, JSON.toJSONString(resp.data.user));
                                    return;
                                }
                                MF.mfContext.listener.onSuccess(1, JSON.toJSONString(resp.data.user));
                                // A user with getNew() equal to 1 is logged as a registration, and
                                // that event comes before the login event.
                                if (resp.data.user.getNew() == 1) {
                                    AnalyticsTracker.getInstance().logRegistration(context);
                                }
                                AnalyticsTracker.getInstance().logLogin(context);
                            } else {
                                // A successful entry without a user is reported through onQuit
                                // with the server message.
                                MF.mfContext.listener.onQuit(7, "" + resp.message);
                            }
                        } else {
                            // The "" + prefix turns a null message into the text "null" instead of
                            // passing null on.
                            MF.mfContext.listener.onFailed(1, 1003, "" + resp.message);
                        }
                        // Any candidates still in flight are cancelled once one reply has been
                        // handled.
                        requestQueue.cancelAll();
                    } catch (Exception e) {
                        // Any exception while parsing or applying the reply, such as a missing
                        // data or notice object, ends in the generic 1002 failure.
                        Logger2.debug("AutoSelectException", e.getMessage());
                        MF.mfContext.listener.onFailed(1, 1002, "fail config!");
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    //失败后重试，最多5次
                    requestQueue.stop();
                    // Failures one to five each start a new round, and the sixth reports the
                    // network error. With two candidates failing together, a single round moves
                    // the count up by two.
                    failedAttempts++;
                    if (failedAttempts > 5 || selected) {
                        MF.mfContext.listener.onFailed(1, 201, "network exception!");
                    } else {
                        autoSelect(context, false);
                    }
                }

                @Override
                public void onFinish(int what) {

                }
            });
        }
    }
}
