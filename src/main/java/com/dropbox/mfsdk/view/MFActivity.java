/*
 * Hosts the SDK's full-screen screens in one FrameLayout, choosing which one to build from the int
 * extra "V" of the launching intent or a later one. Every shown view is pushed onto viewStack, and
 * back presses pop it until one view is left, then finish. Google sign-in, Facebook and
 * file-chooser results arrive in onActivityResult and are routed by request code, and a Google
 * account goes to loginWithSocial or registerWithSocial according to which view is on screen.
 * Those two show the loading dialog, call MFApi, report to MF.mfContext.listener, store the
 * returned token under "token" and close the activity on success. Permission results are forwarded
 * to PermissionHelper.
 */
package com.dropbox.mfsdk.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.analytics.AnalyticsTracker;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.entry.UserInfo;
import com.dropbox.mfsdk.enums.LoginProvider;
import com.dropbox.mfsdk.floatwindow.FloatWebView;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.utils.AccountStore;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PermissionHelper;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MFActivity extends FragmentActivity {



    /**
     * Container whose only child is the current view; that child's type decides login versus
     * register handling of Google results and Facebook errors.
     */
    private FrameLayout contentLayout;
    private RegisterView registerView;
    /**
     * Set only when the matching screen is built; while null, the matching failure path skips its
     * error display.
     */
    private LoginView loginView;


    private LoadingDialog loadingDialog;
    /**
     * Both are created only when a login (101) or register (106) screen is built; until then
     * facebookCallbackManager is null and Facebook results are ignored.
     */
    public GoogleSignInClient googleSignInClient;
    public CallbackManager facebookCallbackManager;

    /**
     * Every view passed to showView, oldest first; the last entry is the one on screen.
     */
    private List<View> viewStack = new ArrayList<>();





    private void handleGoogleSignIn(GoogleSignInAccount account) {
        // Only the on-screen view matters: with neither login nor register showing, the account is
        // dropped. An empty access token is passed, so AccountStore saves nothing for Google.
        if (contentLayout.getChildAt(0) instanceof LoginView) {
            loginWithSocial(LoginProvider.Google.name(), account.getId(), "", account.getEmail(), account.getDisplayName());
        }

        if (contentLayout.getChildAt(0) instanceof RegisterView) {
            registerWithSocial(LoginProvider.Google.name(), account.getId(), "", account.getEmail(), account.getDisplayName());
        }

    }

    private void handlePickMediaResult(int requestCode, int resultCode, Intent data) {

        // The chooser callback is a static field on MFWebView; without one there is nothing to
        // answer.
        if (MFWebView.fileChooserCallback == null) {
            Logger2.debug("PickMedia", "ValueCallback is null");
            return;
        }

        // A successful pick yields one URI and anything else answers null. The callback is cleared
        // in both branches, so a later result with no pending chooser stops at the null check
        // above.
        if (resultCode == RESULT_OK && data.getData() != null) {
            Uri[] results = new Uri[]{data.getData()};
            MFWebView.fileChooserCallback.onReceiveValue(results);
            MFWebView.fileChooserCallback = null;
        } else {
            MFWebView.fileChooserCallback.onReceiveValue(null);
            MFWebView.fileChooserCallback = null;
        }
    }

    private void handleIntent(Intent intent) {
        // Gives -1 when "V" is absent, which lands in default and finishes.
        int showId = intent.getIntExtra("V", -1);

        switch (showId) {
            case 101:
                // Login and register screens get the Google client and Facebook manager before
                // their view is built.
                initGoogleSignIn();
                facebookCallbackManager = CallbackManager.Factory.create();

                loginView = new LoginView(this);
                showView(loginView);
                break;
            case 106:

                initGoogleSignIn();
                facebookCallbackManager = CallbackManager.Factory.create();

                registerView = new RegisterView(this);
                showView(registerView);
                break;
            case 103:
            case 104:
                String payUrl = intent.getStringExtra("R");
                // "R" carries the URL and "P" is passed to WebPayView as the SKU id.
                String skuId = intent.getStringExtra("P");
                Logger2.info("MFActivity", payUrl);

                WebPayView webPayView = new WebPayView(this, this, payUrl, skuId);
                showView(webPayView);

                break;
            case 102:
            case 1021:
                // For these web screens "R" is the page URL.
                String floatPageUrl = intent.getStringExtra("R");
                Logger2.info("MFActivity", floatPageUrl);
                FloatWebView floatWebView = new FloatWebView(this, floatPageUrl);
                showView(floatWebView);
                break;
            case 105:
            case 109:
                String pageUrl = intent.getStringExtra("R");
                Logger2.info("MFActivity", pageUrl);
                WebPageView webPageView = new WebPageView(this, this, pageUrl);
                showView(webPageView);
                break;
            default:
                // Unknown or missing ids close the activity.
                finish();
                break;
        }
    }

    /**
     * Reports success through listener with 4, where loginWithSocial uses 2. On failure,
     * MF.switchFailed runs only while registerView exists.
     */
    public void registerWithSocial(String provider, String providerId, String accessToken, String accessEmail, String accessName) {
        showLoading();
        MFApi.bindAccount(provider, providerId, accessToken, accessEmail, accessName, new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {

                MF.mfContext.listener.onSuccess(4, JSON.toJSONString(data));
                // getNew() == 1 marks a new user, logged as a registration as well as a login.
                if (data.getNew() == 1) {
                    AnalyticsTracker.getInstance().logRegistration(MFActivity.this);
                }
                AnalyticsTracker.getInstance().logLogin(MFActivity.this);
                // The token is kept under "token" in preferences; the account is saved only when
                // accessToken is non-empty, so Google results, which pass "", are not saved.
                PreferenceHelper.getInstance(MFActivity.this).putString("token", data.getToken());

                // save account
                if (!accessToken.isEmpty()) {
                    AccountStore.saveAccount(MFActivity.this, providerId, accessToken);
                }
                // finish also dismisses the loading dialog.
                finish();
            }

            @Override
            public void onFailed(int code, String message) {
                if(registerView!=null) {
                    registerView.showError(message);
                    MF.switchFailed(code, message);
                }
                // Loading is hidden on every failure, whether or not an error could be shown.
                hideLoading();

            }
        });
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void finish() {
        // The loading dialog is dismissed first so it doesn't stay attached to a window that is
        // closing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.finish();
    }

    public void initGoogleSignIn() {
        // Requests the email and an ID token for the web client id held in the
        // "default_web_client_id" string resource; the sign-in result comes back at request code
        // 1009.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(ResourceHelper.getString(this, "default_web_client_id"))
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void showLoading() {
        // loadingDialog is created in onCreate. Calls made before that do nothing.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void loginWithSocial(String provider, String providerId, String accessToken, String accessEmail, String accessName) {
        showLoading();

        // Same flow as registerWithSocial but through MFApi.switchAccount, reporting 2 to the
        // listener and showing failures on loginView.
        MFApi.switchAccount(provider, providerId, accessToken, accessEmail, accessName, new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                MF.mfContext.listener.onSuccess(2, JSON.toJSONString(data));
                if (data.getNew() == 1) {
                    AnalyticsTracker.getInstance().logRegistration(MFActivity.this);
                }
                AnalyticsTracker.getInstance().logLogin(MFActivity.this);
                PreferenceHelper.getInstance(MFActivity.this).putString("token", data.getToken());

                // save account
                if (!accessToken.isEmpty()) {
                    AccountStore.saveAccount(MFActivity.this, providerId, accessToken);
                }

                finish();

            }

            @Override
            public void onFailed(int code, String message) {
                // Without a loginView, a failure only hides the loading dialog.
                if(loginView!=null) {
                    loginView.showError(message);
                    MF.switchFailed(code, message);
                }
                hideLoading();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1009 is handled as the Google sign-in result, 9001 as the file chooser and 1002 (back
        // from the permission settings) as a chooser left with no file. All other codes go to
        // Facebook.
        if (requestCode == 1009) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException on a failed sign-in; that is logged and nothing is
                // reported to the listener.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Logger2.info("Google login", "firebaseAuthWithGoogle:" + (account == null ? "null" : account.getId()));
                // A null account is only logged.
                if (account != null) {
                    handleGoogleSignIn(account);
                }
            } catch (ApiException e) {
                Logger2.error("Google login", "Google sign in failed" + e.getMessage());
            }
        } else if (requestCode == 9001 || requestCode == 1002) {
            handlePickMediaResult(requestCode, resultCode, data);
        } else {
            try {
                if (facebookCallbackManager != null) {
                    // Every other request code goes to Facebook, but only once a login or register
                    // screen has created the manager.
                    facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                    if (data != null && data.getExtras() != null
                            && data.getExtras().getParcelable("com.facebook.LoginFragment:Result") != null) {
                        Logger2.v("FACE BOOK LOGIN RESULT::", data.getExtras().getParcelable("com.facebook.LoginFragment:Result").toString());
                    }

                }
            } catch (SecurityException e) {

                // A SecurityException is reported with the code pair of the current screen: 2 and
                // 2001 for login, 4 and 4001 for register; on any other screen it is only printed.
                if (contentLayout.getChildAt(0) instanceof LoginView) {
                    MF.mfContext.listener.onFailed(2, 2001, e.getMessage());
                }

                if (contentLayout.getChildAt(0) instanceof RegisterView) {
                    MF.mfContext.listener.onFailed(4, 4001, e.getMessage());
                }

                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: stack [login, register] drops register, then takes login off and shows it
        // again, leaving [login]. With one view or none, back closes the activity.
        if (viewStack.size() > 1) {
            viewStack.remove(viewStack.size() - 1);
            // showView records the view again, so it leaves the stack first.
            showView(viewStack.remove(viewStack.size() - 1));
        } else {
            finish();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        // Set the hide notification bar
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Any system UI visibility change hides the navigation bar again through MF.hideNav.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                MF.hideNav(MFActivity.this);
            }
        });
        // Created before handleIntent, so showLoading works for every screen built below.
        loadingDialog = LoadingDialog.showLoading(this);

        contentLayout = new FrameLayout(this);
        contentLayout.setBackground(null);
        // Returning true consumes touches that no child handles, so they stop at this layout.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setContentView(contentLayout);
        AdjustResizeHelper.assistActivity(MFActivity.this);

        MF.hideNav(MFActivity.this);

        // Builds the first screen; an unknown or missing "V" finishes at once.
        handleIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents carrying "V" switch the view. Others are read as returns with a "message" query
        // parameter, where "success" closes the activity and a missing one does nothing.
        int showId = intent.getIntExtra("V", -1);
        if (showId != -1) {
            // A "V" intent builds a new screen and pushes it on top of the current stack.
            handleIntent(intent);
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String message = uri.getQueryParameter("message");
        if ("success".equals(message)) {
            finish();
        } else if (message != null) {
            Toast.makeText(MFActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionHelper acts only when requestCode matches its pending request; the superclass
        // call still runs afterwards.
        PermissionHelper.handlePermissionResult(MFActivity.this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void showView(View view) {
        // Only one view is attached at a time; earlier views stay reachable through viewStack.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewStack.add(view);
    }
}
