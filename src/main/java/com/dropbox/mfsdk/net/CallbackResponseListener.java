/*
 * Passes NoHttp string results straight to a ResponseCallback: the raw body on success, what and
 * body on failure, without envelope parsing.
 */
package com.dropbox.mfsdk.net;

import com.dropbox.mfsdk.utils.Logger2;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class CallbackResponseListener implements OnResponseListener<String> {

    private ResponseCallback callback;

    public CallbackResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Logger2.log("response: ", response.get());
        // This is the String overload, so ResponseCallback's signature check runs unless a
        // subclass overrides it.
        callback.onSuccess(response.get());
        afterResponse();
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        Logger2.log("onFailed:", what + "--------" + response.get());
        callback.onFailed(what, response.get());
        afterResponse();
    }

    /**
     * Empty hook for subclasses, called after onSuccess, after onFailed, and again from onFinish.
     */
    public void afterResponse(){

    }

    @Override
    public void onFinish(int what) {
        afterResponse();
    }

}
