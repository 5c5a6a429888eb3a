// Stand-in for the Facebook SDK (com.facebook): the Graph "me" request. Answers, on the main thread,
// with the token's user: "id" always, "name" and "email" when asked in "fields" (email only with the
// email permission); a null object without a token.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, new GraphResponse()));
    }

    private JSONObject me() {
        AccessToken t = accessToken;
        if (t == null) return null;
        try {
            JSONObject o = new JSONObject().put("id", t.userId);
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (field.trim().equals("name") && t.name != null) o.put("name", t.name);
                if (field.trim().equals("email") && t.email != null && t.permissions.contains("email")) o.put("email", t.email);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
