/*
 * Base for typed response handlers; T is read at runtime from the subclass's generic superclass,
 * so instances must come from subclasses naming a concrete class, e.g. new
 * ResponseCallback<UserInfo>() {...}, or the casts throw.
 */
package com.dropbox.mfsdk.net;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.utils.Crypto;
import com.dropbox.mfsdk.utils.Logger2;

import java.lang.reflect.ParameterizedType;
import java.util.Map;

public abstract class ResponseCallback<T> {

    /**
     * Removes the signature entry from the map before signing, so the expected value is computed
     * over every other key; the map is changed in place. An absent signature or any exception
     * counts as a mismatch.
     */
    private boolean verifySignature(Map resp) {
        try {
            String sign = (String) resp.get("signature");
            resp.remove("signature");
            String expectedSign = Crypto.sign(resp);
            return sign != null && sign.equals(expectedSign);
        } catch (Exception e) {
            Logger2.log("IResponse", e.getMessage());
            return false;
        }
    }

    public abstract void onSuccess(T obj);

    public void onFailed(int code, String msg) {

    }

    /**
     * From JsonResponseListener, what is the request's what value, not an HTTP status.
     */
    public void onFailure(int what, int messageCode, final String data, String msg) {
        Logger2.log("onFailure:", what + "--------" + msg);
        // 20200: the server reports that VPN access is disabled
        if (what == 6 && messageCode == 20200) {
            Class type = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            T obj = (T) JSON.parseObject(data, type);
            onVpnDisable(messageCode, obj, msg);
        } else {
            // onFailed receives the server code here, not what.
            onFailed(messageCode, msg);
        }
    }

    public void onVpnDisable(int code, T obj, String msg) {

    }

    public void onSuccess(String response) {
        Class type = (Class) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        T data = (T) JSON.parseObject(response, type);
        // Parsed a second time as a raw Map because verification needs every key, not just those T
        // declares.
        Map result = (Map) JSON.parse(response);
        if (verifySignature(result)) {
            onSuccess(data);
        } else {
            // -11 tells callers the body parsed but its signature did not match.
            onFailed(-11, "signature error");
            Log.e("IResponse onFailed", "signature error");
        }
    }

}
