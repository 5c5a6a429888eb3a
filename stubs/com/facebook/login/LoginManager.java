// Stand-in for the Facebook SDK (com.facebook.login): login. Starts an activity for result (request code
// 64206) as the real one does; the result, handed by the host's onActivityResult to the CallbackManager,
// is a cancel unless a test's own call (setTestAccount) supplied an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String[] testAccount;
    private volatile List<String> permissions = new ArrayList<>();

    private LoginManager() {
    }

    /** Test hook: the account the next logins sign in (userId null: none, logins are cancelled). */
    public static void setTestAccount(String userId, String name, String email) {
        testAccount = userId == null ? null : new String[]{userId, name, email};
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** No session is kept between logins here, so there is nothing to drop. */
    public void logOut() {
    }

    public LoginManager setMessengerPageId(String pageId) {
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String[] account = testAccount;
            if (account == null) {
                callback.onCancel();
                return;
            }
            byte[] token = new byte[32];
            new SecureRandom().nextBytes(token);
            StringBuilder hex = new StringBuilder("EAA");
            for (byte b : token) hex.append(String.format(Locale.ROOT, "%02x", b));
            callback.onSuccess(new LoginResult(new AccessToken(hex.toString(), account[0], account[1], account[2], permissions)));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
