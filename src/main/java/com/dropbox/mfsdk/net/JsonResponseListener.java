/*
 * Unwraps a NoHttp string body as an ApiResponse envelope and routes it to a ResponseCallback:
 * status "success" hands data on, any other status goes to onFailure with the server code, and
 * unparseable bodies or transport errors go to onFailed.
 */
package com.dropbox.mfsdk.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.utils.Logger2;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.Objects;

public class JsonResponseListener implements OnResponseListener<String> {

    private ResponseCallback callback;

    public JsonResponseListener() {
    }

    public JsonResponseListener(ResponseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public void onSucceed(int what, Response<String> response) {
        Logger2.log("response: ", response.get());
        ApiResponse<String> resp;
        try {
            // An empty body parses to null, which fails like a body that is not an envelope.
            resp = Objects.requireNonNull(JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
            }), "empty response");
        } catch (Exception e) {
            // -99 marks a body that could not be parsed; the message is the exception text, e.g.
            // "empty response".
            callback.onFailed(-99, e.getMessage());
            return;
        }
        // A null or differently cased status, such as "SUCCESS", counts as failure.
        if (resp.status != null && resp.status.equals("success")) {
            // resp.data is a String, so the raw-typed call picks onSuccess(String), which parses
            // data and checks its signature.
            callback.onSuccess(resp.data);
        } else {
            callback.onFailure(what, resp.messageCode,
                    resp.data, resp.message);
        }
    }

    @Override
    public void onFailed(int what, Response<String> response) {
        Logger2.log("onFailed:", what + "--------" + response.get());
        callback.onFailed(what, response.get());
    }

    @Override
    public void onFinish(int what) {

    }

}
