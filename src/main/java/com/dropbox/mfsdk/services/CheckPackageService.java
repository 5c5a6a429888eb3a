/*
 * Periodically fetches a list of package names from the plugin endpoint and notifies a bound
 * listener when any of them is installed on the device. Binding starts the first check and returns
 * a binder through which the client reaches the service and sets its listener. Each check
 * schedules the next one ten minutes later on a Handler. Message 0 means run a check, and message
 * 1 means a listed app was found. onHandleIntent does nothing, so the work runs only through
 * binding.
 */
package com.dropbox.mfsdk.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.myinterface.OnCheckPackageListener;
import com.dropbox.mfsdk.net.ApiResponse;
import com.dropbox.mfsdk.utils.ConfigReader;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;

public class CheckPackageService extends IntentService {
    private CheckPackageBinder binder = new CheckPackageBinder();
    private OnCheckPackageListener listener;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 runs another check. Any other message goes to the listener, and it is
            // simply dropped when no listener has been set yet.
            if (msg.what == 0) {
                checkPackages();
            } else {
                if (listener != null) {
                    listener.onDisable();
                }
            }
        }
    };

    public CheckPackageService() {
        this("CheckPackage");
    }

    public CheckPackageService(String name) {
        super(name);
    }

    private void checkPackages() {
        MFApi.fetchPlugins(new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    TypeReference<ApiResponse<List<String>>> type = new TypeReference<ApiResponse<List<String>>>() {
                    };
                    ApiResponse<List<String>> apiResponse = JSON.parseObject(response.get(), type);
                    // A null body or missing data list skips the installed-app test without
                    // notifying anyone.
                    if (apiResponse != null && apiResponse.data != null) {
                        if (ConfigReader.isAnyAppInstalled(CheckPackageService.this, apiResponse.data)) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });

        // Clearing any pending check first keeps at most one queued. 1000 * 60 * 10 is 600000 ms,
        // which is ten minutes.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 1000 * 60 * 10);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind triggers an immediate check before the binder is returned.
        startCheck();
        return binder;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    public void startCheck() {
        checkPackages();
    }

    @Override
    public void onDestroy() {
        // The next check is dropped with the service, so no run follows its end.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setListener(OnCheckPackageListener listener) {
        this.listener = listener;
    }

    public class CheckPackageBinder extends Binder {
        public CheckPackageService getService() {
            return CheckPackageService.this;
        }
    }
}
