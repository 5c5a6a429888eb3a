// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): sign-in options.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * The real DEFAULT_SIGN_IN requests the user's id and basic profile; this stub holds only
     * email off and no server client id.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null);
    final boolean requestEmail;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, String serverClientId) {
        this.requestEmail = requestEmail;
        this.serverClientId = serverClientId;
    }

    public static class Builder {
        private boolean requestEmail;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            requestEmail = options.requestEmail;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() { requestEmail = true; return this; }

        public Builder requestIdToken(String clientId) { serverClientId = clientId; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(requestEmail, serverClientId); }
    }
}
