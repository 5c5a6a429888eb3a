/*
 * Builds the SDK login screen inside an MFActivity. It inflates a layout by resource name, fills
 * in saved credentials, themes the header and wires every button to onClick. Sign-in starts from
 * four paths: Google, Facebook, the account/password form, and the local-account dialog, which
 * reaches doLogin through loginCallback; each path first passes checkAgreement, whose true result
 * means stop. Google and Facebook hand off to the activity's sign-in client or callback manager.
 * Success notifies MF.mfContext.listener and finishes the activity, while failure goes to
 * showError and MF.switchFailed.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.analytics.AnalyticsTracker;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.entry.AccountList;
import com.dropbox.mfsdk.entry.DeviceUser;
import com.dropbox.mfsdk.entry.SdkConfig;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.entry.UserInfo;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.BrandType;
import com.dropbox.mfsdk.enums.LoginProvider;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AccountStore;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.RandomUtils;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = LoginView.class.getSimpleName();
    /**
     * The constructor's context, cast to MFActivity.
     */
    private MFActivity activity;
    private SdkConfig config;
    /**
     * View ids resolved by name in initViews; onClick compares clicked views against these fields.
     */
    private int googleLoginId;
    private int facebookLoginId;
    private int dorvaFenId;
    private int policyTextId;
    private int forgotPswId;
    private int agreementCheckBoxId;
    private int backId;
    private int serviceId;
    private int clearAccountId;
    private int showPasswordId;
    private int accountTitleId;
    private int localAccountId;
    private View rootView;
    private TextView errorText;
    private CheckBox agreementCheckBox;
    private ImageView passwordToggle;
    /**
     * Agreement dialogs are created on the first tap of their link and kept for reuse.
     */
    private AgreementDialog policyDialog;
    private AgreementDialog termsDialog;
    private AgreementDialog rulesDialog;
    private AccountListDialog accountDialog;
    /**
     * Stored accounts from preferences. May be null, which AccountAdapter treats as an empty list.
     */
    private List<DeviceUser> localAccounts;
    private EditText accountInput;
    private EditText passwordInput;
    private TextView titleText;


    public LoginView(Context context) {
        super(context);
        // The context must be an MFActivity; any other context fails this cast with a
        // ClassCastException during construction.
        this.activity = (MFActivity) context;
        // The config is read from preferences under "mf_config". initViews dereferences it, so a
        // stored config must exist before this view is built.
        this.config = (SdkConfig) PreferenceHelper.getInstance(getContext()).getObject("mf_config");
        initViews();
    }

    /**
     * Returns true when the caller must abort. It first clears the error text. With no checkbox in
     * the layout it returns true. When the box is checked it persists the "agreement" flag, which
     * setupPolicyText reads to pre-check the box next time, and returns false. When unchecked it
     * shows a toast and returns true.
     */
    private boolean checkAgreement() {
        errorText.setText("");
        if (agreementCheckBox == null) {
            return true;
        }
        if (agreementCheckBox.isChecked()) {
            PreferenceHelper.getInstance(getContext()).putString("agreement", "agreement");
            return false;
        }
        String tips = "toast_agreement_lucy";
        // The KO-local and US/EU builds use the "toast_agreement" text; all other builds use
        // "toast_agreement_lucy".
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) tips = "toast_agreement";
        Toast.makeText(getContext(), ResourceHelper.getString(getContext(), tips), Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Builds the clickable agreement line. It must run after agreementCheckBox and rootView are
     * bound, as initViews does, because both are used here without null checks.
     */
    private void setupPolicyText() {

        // Any stored value, as written by checkAgreement, pre-checks the box.
        if (PreferenceHelper.getInstance(getContext()).getString("agreement") != null) {
            agreementCheckBox.setChecked(true);
        }
        Locale locale = null;
        // From API 24 the primary locale comes from the locale list; earlier versions expose only
        // the single locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        SpannableString policySStr = null;
        // A span object can mark only one range, so each link gets its own colour, underline and
        // clickable span.
        final ForegroundColorSpan clFGTerms = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan ulSpTerms = new UnderlineSpan();

        ForegroundColorSpan clFGPolicy = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan ulSpPolicy = new UnderlineSpan();


        ClickableSpan clSpTerms = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The dialog is built on the first tap and reused on later taps.
                if (termsDialog == null) {
                    termsDialog = new AgreementDialog(activity, AgreementType.terms);
                }
                termsDialog.show();
            }
        };

        ClickableSpan clSpPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (policyDialog == null) {
                    policyDialog = new AgreementDialog(activity, AgreementType.policy);
                }
                policyDialog.show();
            }
        };

        // KO-local and US/EU builds show two links, terms and policy. Other builds use a different
        // string with a third rules link.
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
            policySStr = new SpannableString(ResourceHelper.getString(activity, "mf_policy"));


            // The offsets are fixed character positions in each language's resource text, so
            // editing that text means updating these numbers; setSpan throws if a range runs past
            // the string's end. Because the end index is exclusive, for zh the terms link covers
            // characters 7 to 10 and the policy link covers 12 to 16.
            if (locale.getLanguage().equals("zh")) {
                policySStr.setSpan(clFGTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGPolicy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else if (locale.getLanguage().equals("ko")) {
                policySStr.setSpan(clFGTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // Colour and underline use INCLUSIVE_INCLUSIVE while the clickable span uses
                // EXCLUSIVE_INCLUSIVE. These flags only govern text inserted at a span's edges,
                // and a SpannableString's text never changes.
                policySStr.setSpan(clSpTerms, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGPolicy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policySStr.setSpan(clFGTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpTerms, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGPolicy, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 44, 58, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 44, 58, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

        } else {

            // The rules link gets its own colour, underline and clickable span, built only in this
            // branch.
            policySStr = new SpannableString(ResourceHelper.getString(activity, "mf_policy_lucy"));
            ForegroundColorSpan clFGRules = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan ulSpRules = new UnderlineSpan();
            ClickableSpan clSpRules = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (rulesDialog == null) {
                        rulesDialog = new AgreementDialog(activity, AgreementType.rules);
                    }
                    rulesDialog.show();
                }
            };

            if (locale.getLanguage().equals("zh")) {
                policySStr.setSpan(clFGTerms, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 7, 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpTerms, 7, 11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGPolicy, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 12, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 12, 17, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpRules, 18, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpRules, 18, 22, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policySStr.setSpan(clFGTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpTerms, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGPolicy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 5, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGRules, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpRules, 14, 18, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpRules, 14, 18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policySStr.setSpan(clFGTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpTerms, 23, 39, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpTerms, 23, 39, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                // In this string the English policy link starts at 41, not at 44 as in the
                // two-link text, so each resource string needs its own offsets.
                policySStr.setSpan(clFGPolicy, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpPolicy, 41, 55, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpPolicy, 41, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                policySStr.setSpan(clFGRules, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(ulSpRules, 60, 76, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                policySStr.setSpan(clSpRules, 60, 76, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // LinkMovementMethod is what makes the ClickableSpans respond to taps. The transparent
        // highlight keeps the tapped range from being tinted.
        TextView tvAgreement = rootView.findViewById(policyTextId);
        tvAgreement.setText(policySStr);
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Runs when a row in the local-account dialog is tapped. The dialog is dismissed before
     * doLogin starts the quick login for that stored user and source.
     */
    private AccountAdapter.AccountSelectListener loginCallback = new AccountAdapter.AccountSelectListener() {
        @Override
        public void onAccountSelected(String user, String from) {
            if (accountDialog != null) {
                accountDialog.dismiss();
            }
            //QuickLogin
            doLogin(user, from);
        }
    };

    /**
     * Resolves every view id by name with getIdentifier, which returns 0 for a missing name. The
     * onClick dispatch compares against these fields, so they must be set before any listener is
     * attached.
     */
    private void initViews() {
        Resources resource = activity.getResources();
        String pkgName = activity.getPackageName();

        backId = resource.getIdentifier("mf_login_back", "id", pkgName);
        accountTitleId = resource.getIdentifier("mf_account_title", "id", pkgName);
        googleLoginId = resource.getIdentifier("login_google", "id", pkgName);
        facebookLoginId = resource.getIdentifier("login_facebook", "id", pkgName);
        dorvaFenId = resource.getIdentifier("login_more_fun", "id", pkgName);
        policyTextId = resource.getIdentifier("tv_policy", "id", pkgName);
        forgotPswId = resource.getIdentifier("forgot_psw", "id", pkgName);
        int top = resource.getIdentifier("mf_top", "id", pkgName);
        int version = resource.getIdentifier("version", "id", pkgName);
        int root = resource.getIdentifier("root_login", "id", pkgName);
        agreementCheckBoxId = resource.getIdentifier("cb_agreement", "id", pkgName);
        serviceId = resource.getIdentifier("mf_service", "id", pkgName);
        clearAccountId = resource.getIdentifier("clear_account", "id", pkgName);
        showPasswordId = resource.getIdentifier("show_password", "id", pkgName);
        localAccountId = resource.getIdentifier("mf_local_account", "id", pkgName);

        int topRes;
        int loginLayout = resource.getIdentifier("mf_login_layout", "layout", pkgName);
        // Inflating with this view as root and attaching on adds the layout as children of this
        // view and returns this view. So rootView is the LoginView itself.
        rootView = LayoutInflater.from(activity).inflate(loginLayout, this);

        TextView versionText = rootView.findViewById(version);
        versionText.setText(MFContext.sdkVersion);
        Log.e("SDK", "SDK VERSION:" + MFContext.sdkVersion);

        // With no login_portal value, both social buttons keep their layout visibility. Otherwise
        // each button is shown only when the portal string contains its name: "google,email" shows
        // Google and hides Facebook.
        if (config.getLogin_portal() != null) {

            if (config.getLogin_portal().contains("google")) {
                rootView.findViewById(googleLoginId).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(googleLoginId).setVisibility(View.GONE);
            }

            if (config.getLogin_portal().contains("facebook")) {
                rootView.findViewById(facebookLoginId).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(facebookLoginId).setVisibility(View.GONE);
            }

        }

        passwordToggle = rootView.findViewById(showPasswordId);
        agreementCheckBox = rootView.findViewById(agreementCheckBoxId);
        errorText = rootView.findViewById(resource.getIdentifier("mf_error", "id", pkgName));

        TextView recentlyAccountsText = rootView.findViewById(localAccountId);
        accountInput = rootView.findViewById(resource.getIdentifier("account", "id", pkgName));
        passwordInput = rootView.findViewById(resource.getIdentifier("password", "id", pkgName));
        titleText = rootView.findViewById(accountTitleId);
        // A saved entry is used only when it holds at least two items: index 0 fills the account
        // field and index 1 fills the password field.
        String[] accounts = AccountStore.getSavedAccount(activity);
        if (accounts != null && accounts.length > 1) {
            accountInput.setText(accounts[0]);
            passwordInput.setText(accounts[1]);
        }

        // Each theme branch picks a landscape or portrait header drawable from the orientation at
        // construction time and sets the light background. The lky and hms themes also set a
        // themed title, while the emt theme hides the title. A theme matching none of these keeps
        // the layout defaults.
        if (SdkState.theme.equals(BrandType.lky.string())) {
            if (resource.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topRes = resource.getIdentifier("login_top_billion", "drawable", pkgName);
            } else {
                topRes = resource.getIdentifier("login_top_billion_vertical", "drawable", pkgName);
            }

            ImageView ivTop = rootView.findViewById(top);
            ivTop.setImageDrawable(resource.getDrawable(topRes));
            rootView.findViewById(root).setBackgroundColor(0xfffbfbfb);
            titleText.setText(ResourceHelper.getString(getContext(), "mf_billion_login"));
        }
        if (SdkState.theme.equals(BrandType.hms.string())) {
            if (resource.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topRes = resource.getIdentifier("login_top_hmz", "drawable", pkgName);
            } else {
                topRes = resource.getIdentifier("login_top_vertical_hmz", "drawable", pkgName);
            }

            ImageView ivTop = rootView.findViewById(top);
            ivTop.setImageDrawable(resource.getDrawable(topRes));
            rootView.findViewById(root).setBackgroundColor(0xfffbfbfb);
            titleText.setText(ResourceHelper.getString(getContext(), "mf_hms_login"));
        }

        if (SdkState.theme.equals(BrandType.emt.string())) {
            if (resource.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                topRes = resource.getIdentifier("login_top_emt", "drawable", pkgName);
            } else {
                topRes = resource.getIdentifier("login_top_vertical_emt", "drawable", pkgName);
            }

            ImageView ivTop = rootView.findViewById(top);
            ivTop.setImageDrawable(resource.getDrawable(topRes));
            rootView.findViewById(root).setBackgroundColor(0xfffbfbfb);
            titleText.setVisibility(INVISIBLE);
        }

        // Runs after agreementCheckBox is bound above, which setupPolicyText relies on.
        setupPolicyText();

        rootView.findViewById(googleLoginId).setOnClickListener(this);
        rootView.findViewById(facebookLoginId).setOnClickListener(this);
        rootView.findViewById(dorvaFenId).setOnClickListener(this);
        rootView.findViewById(forgotPswId).setOnClickListener(this);
        rootView.findViewById(backId).setOnClickListener(this);
        rootView.findViewById(clearAccountId).setOnClickListener(this);
        rootView.findViewById(serviceId).setOnClickListener(this);
        rootView.findViewById(localAccountId).setOnClickListener(this);
        // The toggle's id equals showPasswordId, so its clicks reach that onClick branch.
        passwordToggle.setOnClickListener(this);

        // The recent-accounts entry shows only when a stored list exists and is non-empty. The
        // same list is later handed to AccountListDialog.
        AccountList accountList = (AccountList) PreferenceHelper.getInstance(getContext()).getObject("mf_account");
        if (accountList != null) {
            localAccounts = accountList.getAccounts();
            if (localAccounts == null || localAccounts.isEmpty()) {
                recentlyAccountsText.setVisibility(View.GONE);
            } else {
                recentlyAccountsText.setVisibility(View.VISIBLE);
            }
        } else {
            recentlyAccountsText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the Facebook login result through the activity's callback manager, where
     * loginWithFacebook registers it.
     */
    private FacebookCallback<LoginResult> fbCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {
            // On success the profile is fetched asynchronously with the new access token before
            // the social login continues.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // The id and name are required; if either is missing, the throw lands
                            // in the catch, which only logs, so no error is shown and no login
                            // follows. The email is optional and defaults to an empty string.
                            try {
                                final String fbId = object.getString("id");
                                final String email = object.optString("email", "");
                                final String userName = object.getString("name");

                                // The Facebook id goes where the form path passes the account
                                // name, with an empty password.
                                activity.loginWithSocial(LoginProvider.Facebook.name(), fbId, "", email, userName);
                            } catch (Exception e) {
                                Logger2.log(TAG, "--------"+e.getMessage());
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,email,gender,link");
            request.setParameters(parameters);
            request.executeAsync();
        }

        // Cancel and error both show a message on this view and report a failure code to
        // MF.switchFailed.
        @Override
        public void onCancel() {
            Logger2.log("FB_LOGIN", "cancel");
            showError("Facebook login cancel");
            MF.switchFailed(2009, "Facebook login cancel");
        }

        @Override
        public void onError(FacebookException error) {
            Logger2.log(TAG, "FBException" + error.toString());
            showError("FacebookException" + error.toString());
            MF.switchFailed(2010, error.toString());
        }
    };

    /**
     * Logs out first so a cached Facebook session does not carry over. It then registers
     * fbCallback before starting login, so the result has a receiver.
     */
    private void loginWithFacebook() throws PackageManager.NameNotFoundException {
        // reset state
        LoginManager.getInstance().logOut();

        // Set callback
        LoginManager.getInstance().registerCallback(activity.facebookCallbackManager, fbCallback);

        // startLogin
        if (SdkState.withMessenger.equals("1")) {
            // In messenger mode the app's manifest meta-data must carry com.facebook.PAGE_ID. A
            // null or empty id is reported by throwing NameNotFoundException, which onClick turns
            // into an error message and failure code 208.
            ApplicationInfo app = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = app.metaData;
            String pageId = meta.getString("com.facebook.PAGE_ID");
            if (pageId == null || pageId.isEmpty()) {
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            } else {
                LoginManager.getInstance()
                        .setMessengerPageId(pageId)
                        .logInWithReadPermissions(activity,
                                Arrays.asList("user_messenger_contact", "public_profile", "email"));
            }
        } else {
           //normal login
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * The Google client is created on first use. The sign-in intent's result returns to the
     * activity's onActivityResult under request code 1009.
     */
    private void loginWithGoogle() {
        if (activity.googleSignInClient == null) {
            activity.initGoogleSignIn();
        }

        Intent signInIntent = activity.googleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, 1009);
    }

    /**
     * Quick login for a stored account. MBean accounts send a fresh random 8-character password
     * and other sources send an empty one; the password typed in the form is not used.
     */
    private void doLogin(String user, String from) {
        String pwd = "";
        activity.showLoading();
        if (from.equals(LoginProvider.MBean.name())) {
            pwd = RandomUtils.randomString(8);
        }
        // On success the listener receives code 2 and the user as JSON, the login is logged, the
        // token is stored and the activity finishes, which ends the loading state without a call
        // to hideLoading. On failure the message is shown, MF.switchFailed is notified and loading
        // is hidden so the screen can be used again.
        MFApi.loginLocalAccount(from, user, pwd, new ResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo res) {
                MF.mfContext.listener.onSuccess(2, JSON.toJSONString(res));
                AnalyticsTracker.getInstance().logLogin(activity);
                PreferenceHelper.getInstance(activity).putString("token", res.getToken());
                activity.finish();
            }

            @Override
            public void onFailed(int code, String msg) {
                super.onFailed(code, msg);
                showError(msg);
                MF.switchFailed(code, msg);
                activity.hideLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Google, Facebook, the account form and the
        // local-account list each return early when checkAgreement returns true.
        if (v.getId() == googleLoginId) {
            if (checkAgreement()) {
                return;
            }
            loginWithGoogle();
        }

        else if (v.getId() == facebookLoginId) {
            if (checkAgreement()) {
                return;
            }
            try {
                loginWithFacebook();
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.log("Facebook login", e.getMessage());
                showError(e.getMessage());
                MF.switchFailed(208, e.getMessage());
            }
        }

        else if (v.getId() == dorvaFenId) {
            if (checkAgreement()) {
                return;
            }

            String user = accountInput.getText().toString();
            String pwd = passwordInput.getText().toString();

            // The account and password must each be 6 to 32 characters inclusive: "abc12" (5
            // characters) is rejected with the account error, while a 6-character name passes. The
            // account is checked first, so only its error shows when both are invalid.
            if (user.length() < 6 || user.length() > 32) {
                showError(ResourceHelper.getString(getContext(), "account_invalid"));
                return;
            }
            if (pwd.length() < 6 || pwd.length() > 32) {
                showError(ResourceHelper.getString(getContext(), "password_invalid"));
                return;
            }

            // The form login goes through the same activity call as the Facebook path, with MBean
            // as the provider and an empty email and name.
            activity.loginWithSocial(LoginProvider.MBean.name(), user, pwd, "", "");
        }

        else if (v.getId() == forgotPswId) {
            activity.showView(new ForgotPasswordView(activity));
        }

        else if (v.getId() == backId) {
            // Back finishes the host activity without reporting a failure to MF.
            activity.finish();
        }

        else if (v.getId() == clearAccountId) {
            // Only the account field is cleared; the password stays.
            accountInput.setText("");
        }

        else if (v.getId() == showPasswordId) {
            // The toggle compares against the exact text-password type. Any other type, including
            // the visible type set here, switches the field back to hidden. The visible type is
            // set without TYPE_CLASS_TEXT.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_show_pwd"));
            } else {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_hide_pwd"));
            }
            // Changing the input type can move the cursor, so a focused field gets its cursor
            // placed back at the end.
            if (passwordInput.isFocused()) {
                passwordInput.setSelection(passwordInput.getText().length());
            }
        }

        else if (v.getId() == serviceId) {
            MF.feedback(getContext());
        }
        else if (v.getId() == localAccountId) {
            if (checkAgreement()) {
                return;
            }
            // The dialog is built once with the list captured in initViews and then reused on
            // later taps.
            if (accountDialog == null) {
                accountDialog = new AccountListDialog(activity, localAccounts, loginCallback);
            }
            accountDialog.show();
        }
    }

    /**
     * May be called from network and Facebook callbacks, so the text is posted to the UI thread.
     * Null text, or a call before the error view is bound, is ignored.
     */
    public void showError(String error) {
        if (errorText != null && error != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorText.setText(error);
                }
            });
        }
    }
}
