/*
 * Forwards raw NoHttp bodies to a ResponseCallback: success goes to onSuccess(String), which
 * checks the signature unless overridden, and failures go to onFailed with what and body. Unlike
 * CallbackResponseListener it logs only successes and has no afterResponse hook.
 */
package com.dropbox.mfsdk.net;

import com.dropbox.mfsdk.utils.Logger2;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

public class StringResponseListener implements OnResponseListener<String> {

    private ResponseCallback callback;

    public StringResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Logger2.log("response: ", response.get());
        callback.onSuccess(response.get());
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        callback.onFailed(what, response.get());
    }

    @Override
    public void onFinish(int what) {

    }

}
