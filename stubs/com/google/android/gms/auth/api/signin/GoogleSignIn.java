// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): entry point. The sign-in result comes back through the
// host's onActivityResult into getSignedInAccountFromIntent: "not signed in" (ApiException 12501) unless a
// test's own call (setTestAccount) supplied an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static volatile GoogleSignInAccount testAccount;

    /** Test hook: the account the next sign-ins give (id null: none). */
    public static void setTestAccount(String id, String email, String displayName) {
        testAccount = id == null ? null : new GoogleSignInAccount(id, email, displayName);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = testAccount;
        return account != null ? Task.forResult(account)
                : Task.forException(new ApiException(12501, "Sign in cancelled"));
    }
}
