/*
 * Builds and runs the account sign-up screen as a LinearLayout hosted by MFActivity, offering
 * username/password sign-up and Facebook or Google sign-in. The constructor loads the stored
 * SdkConfig, and initViews then resolves every view ID by name, inflates the layout into this
 * view, applies theme artwork and wires all click targets to onClick. onClick acts as the single
 * dispatcher. Every sign-up path first passes checkAgreement and then hands its data to
 * activity.registerWithSocial. setupPolicyText turns the agreement sentence into tappable links
 * that open lazily created AgreementDialog instances. showError is the shared way any path,
 * including the asynchronous Facebook callbacks, writes a message into the error TextView.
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.SdkConfig;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.enums.BrandType;
import com.dropbox.mfsdk.enums.LoginProvider;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.EmailValidator;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener, so each button registered in initViews is routed through onClick
 * and told apart by comparing view IDs.
 */
public class RegisterView extends LinearLayout implements View.OnClickListener {
    private final static String TAG = RegisterView.class.getSimpleName();

    /**
     * Host activity taken from the constructor's context; it supplies resources, the Facebook
     * callback manager, the Google client and the registerWithSocial entry point.
     */
    private MFActivity activity;
    private View layoutView;
    private Resources resources;
    private String packageName;
    private TextView errorView;
    private ImageView passwordToggle;
    private ImageView confirmPasswordToggle;
    private int accountTitleId;
    /**
     * Each dialog stays null until its link is first tapped, then is reused on later taps.
     */
    private AgreementDialog rulesDialog;
    private AgreementDialog termsDialog;
    private AgreementDialog policyDialog;

    /**
     * Config read once at construction; initViews calls getLogin_portal on it, so it must be
     * non-null.
     */
    private final SdkConfig config;
    private CheckBox agreementCheckBox;

    /**
     * View IDs are looked up by resource name at runtime rather than through R constants;
     * getIdentifier returns 0 for a missing name.
     */
    private int backButtonId;
    private int signUpId;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText rePasswordInput;
    private EditText emailInput;
    private int facebookLoginId;
    private int googleLoginId;
    private int policyTextId;
    private int clearAccountId;
    private int clearEmailId;
    private int showPasswordId;
    private int showConfirmPasswordId;

    /**
     * The context must be an MFActivity, or the cast throws ClassCastException before any view is
     * built.
     */
    public RegisterView(Context context) {
        super(context);
        activity = (MFActivity) context;
        config = (SdkConfig) PreferenceHelper.getInstance(getContext()).getObject("mf_config");
        initViews();
    }

    /**
     * Returns true when the caller must stop and false when it may go on. A null checkbox returns
     * true at once, and an unticked box shows a toast and returns true.
     */
    private boolean checkAgreement() {
        if (agreementCheckBox == null) {
            return true;
        }
        // Ticking is remembered under the "agreement" key, which setupPolicyText reads to pre-tick
        // the box the next time the screen opens.
        if (agreementCheckBox.isChecked()) {
            PreferenceHelper.getInstance(getContext()).putString("agreement", "agreement");
        } else {
            // The toast text key depends on the same RemoteRequestUrl flags that choose the policy
            // string in setupPolicyText, so the warning matches the sentence shown.
            String message;
            if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
                message = ResourceHelper.getString(getContext(), "toast_agreement");
            } else {
                message = ResourceHelper.getString(getContext(), "toast_agreement_lucy");
            }
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Marks parts of a localized agreement sentence as colored, underlined and clickable by fixed
     * character offsets. The offsets only line up with the current text of the mf_policy or
     * mf_policy_lucy resources, so editing those strings means updating the numbers here.
     * Languages other than zh, ko and en get the plain sentence with no links.
     */
    private void setupPolicyText() {
        // Any stored value counts, since only null is tested; checkAgreement is the code that
        // writes it.
        if (PreferenceHelper.getInstance(getContext()).getString("agreement") != null) {
            agreementCheckBox.setChecked(true);
        }

        // From API 24 (N) the first entry of the locale list is the primary one; older releases
        // expose only the single deprecated locale field.
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        // Separate span objects are created for each link because a span instance attaches to only
        // one range of a Spannable.
        ForegroundColorSpan termsColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan termsUnderlineSpan = new UnderlineSpan();
        ForegroundColorSpan policyColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
        UnderlineSpan policyUnderlineSpan = new UnderlineSpan();
        // Both click spans create their dialog on first tap and show the same instance afterwards.
        ClickableSpan termsClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (termsDialog == null) {
                    termsDialog = new AgreementDialog(activity, AgreementType.terms);
                }
                termsDialog.show();
            }
        };
        ClickableSpan policyClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (policyDialog == null) {
                    policyDialog = new AgreementDialog(activity, AgreementType.policy);
                }
                policyDialog.show();
            }
        };

        // Flag-selected builds use a two-link sentence (terms and policy); all others use the lucy
        // sentence, which adds a third rules link.
        SpannableString policySpannable;
        if (RemoteRequestUrl.IsKoLocal || RemoteRequestUrl.IsUsEu) {
            policySpannable = new SpannableString(ResourceHelper.getString(activity, "mf_policy"));
            // Example for zh: the terms link covers characters 7 to 10 (end index 11 is
            // exclusive), then one separator character, then the policy link at 12 to 16.
            if (locale.getLanguage().equals("zh")) {
                policySpannable.setSpan(termsColorSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policySpannable.setSpan(termsColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policySpannable.setSpan(termsColorSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 44, 58, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 44, 58, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            // The rules span is created only in this branch, since only the lucy sentence has a
            // third link.
            policySpannable = new SpannableString(ResourceHelper.getString(activity, "mf_policy_lucy"));
            ForegroundColorSpan rulesColorSpan = new ForegroundColorSpan(Color.parseColor("#598eef"));
            UnderlineSpan rulesUnderlineSpan = new UnderlineSpan();
            ClickableSpan rulesClickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (rulesDialog == null) {
                        rulesDialog = new AgreementDialog(activity, AgreementType.rules);
                    }
                    rulesDialog.show();
                }
            };

            // Same terms and policy offsets as the zh case above, with rules added at 18 to 22,
            // leaving one separator after the policy link at 17.
            if (locale.getLanguage().equals("zh")) {
                policySpannable.setSpan(termsColorSpan, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 7, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 7, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 12, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 12, 17, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesColorSpan, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesUnderlineSpan, 18, 22, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesClickSpan, 18, 22, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("ko")) {
                policySpannable.setSpan(termsColorSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 5, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 5, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesColorSpan, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesUnderlineSpan, 14, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesClickSpan, 14, 18, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            } else if (locale.getLanguage().equals("en")) {
                policySpannable.setSpan(termsColorSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsUnderlineSpan, 23, 39, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(termsClickSpan, 23, 39, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyColorSpan, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyUnderlineSpan, 41, 55, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(policyClickSpan, 41, 55, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesColorSpan, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesUnderlineSpan, 60, 76, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                policySpannable.setSpan(rulesClickSpan, 60, 76, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Needs layoutView to be inflated first, which is why initViews calls this method last.
        TextView textView = layoutView.findViewById(policyTextId);
        textView.setText(policySpannable);
        // Without LinkMovementMethod the ClickableSpans would draw but would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link range from flashing a background color.
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }


    /**
     * Starts Facebook login. Results arrive through the callback registered here, and only a
     * successful login triggers a Graph "me" request whose fields feed registerWithSocial. Missing
     * Messenger page metadata is signalled by throwing NameNotFoundException, which onClick
     * catches.
     */
    private void facebookLogin() throws PackageManager.NameNotFoundException {
        // Logging out first clears any earlier Facebook session, so each tap starts a fresh login.
        LoginManager.getInstance().logOut();
        // The callback is registered on the activity's callback manager each time this method
        // runs, before the login call below.
        LoginManager.getInstance().registerCallback(activity.facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject fbObject, GraphResponse response) {
                                // getString throws when id or name is absent, and a null fbObject
                                // throws on first use; both land in the catch below.
                                try {
                                    String id = fbObject.getString("id");
                                    // Email is optional, because the user may decline it or have
                                    // none, so it falls back to an empty string.
                                    String email = fbObject.optString("email", "");
                                    String nickName = fbObject.getString("name");
                                    // Facebook sign-up passes the Facebook user id as the account,
                                    // an empty password and the profile name as nickname.
                                    activity.registerWithSocial(LoginProvider.Facebook.name(), id, "", email, nickName);
                                } catch (Exception e) {
                                    // Failures are both shown on screen and passed to
                                    // MF.bindFailed with code 4011; cancel uses 4009 and error
                                    // uses 4010.
                                    showError(e.getMessage());
                                    MF.bindFailed(4011, e.getMessage());
                                }
                            }
                        });
                // The fields parameter limits the Graph response to the listed profile fields; the
                // callback reads only id, name and email from them.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email,gender,link");  // 填写您想要获取的用户数据的字段
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Logger2.log("FB_LOGIN", "cancel");
                showError("Facebook login cancel");
                MF.bindFailed(4009, "Facebook login cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger2.log(TAG, "FBException" + error.toString());
                showError("FacebookException" + error.getMessage());
                MF.bindFailed(4010, error.getMessage());
            }
        });
        // Messenger mode is on only when SdkState.withMessenger is exactly "1"; it needs a page ID
        // from the app manifest meta-data.
        if (SdkState.withMessenger.equals("1")) {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            String pageId = ai.metaData.getString("com.facebook.PAGE_ID");
            // A missing or empty page ID is reported through the same checked exception the method
            // declares, so onClick handles it alongside a failed package lookup.
            if (pageId == null || pageId.isEmpty()) {
                throw new PackageManager.NameNotFoundException("Invalid facebook page id!");
            }
            // Messenger mode asks for the extra user_messenger_contact permission on top of
            // public_profile and email.
            LoginManager.getInstance().setMessengerPageId(pageId).logInWithReadPermissions(activity, Arrays.asList("user_messenger_contact", "public_profile", "email"));
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * Creates the Google sign-in client on first use, then launches its sign-in screen.
     */
    private void googleLogin() {
        if (activity.googleSignInClient == null) {
            activity.initGoogleSignIn();
        }
        Intent signInIntent = activity.googleSignInClient.getSignInIntent();
        // The result returns to the activity's onActivityResult under request code 1009.
        activity.startActivityForResult(signInIntent, 1009);
    }

    /**
     * Must run before any other method here, because it fills the ID fields, input references and
     * errorView that onClick, showError and setupPolicyText read.
     */
    public void initViews() {
        resources = activity.getResources();
        packageName = activity.getPackageName();
        // Several IDs are kept in fields because onClick compares against them; the rest are local
        // because they are used only during setup.
        backButtonId = resources.getIdentifier("mf_back", "id", packageName);
        signUpId = resources.getIdentifier("sign_up", "id", packageName);
        policyTextId = resources.getIdentifier("tv_policy", "id", packageName);
        int agreementCbId = resources.getIdentifier("cb_agreement", "id", packageName);
        facebookLoginId = resources.getIdentifier("login_facebook", "id", packageName);
        googleLoginId = resources.getIdentifier("login_google", "id", packageName);
        int registerTopId = resources.getIdentifier("register_top", "id", packageName);
        int rootRegisterId = resources.getIdentifier("root_register", "id", packageName);
        clearAccountId = resources.getIdentifier("clear_account", "id", packageName);
        clearEmailId = resources.getIdentifier("clear_email", "id", packageName);
        showPasswordId = resources.getIdentifier("show_password", "id", packageName);
        showConfirmPasswordId = resources.getIdentifier("show_confirm_password", "id", packageName);
        accountTitleId = resources.getIdentifier("mf_account_title", "id", packageName);
        // Passing this as root attaches the inflated layout to this LinearLayout, so findViewById
        // on this and on layoutView reach the same views.
        layoutView = LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_register_layout", "layout", packageName), this);

        //根据后台login portal，显示三方登录入口
        if (config.getLogin_portal() != null) {
            // Both third-party buttons become visible only when the portal value names them;
            // otherwise they keep whatever visibility the layout gives them.
            if (config.getLogin_portal().contains("google")) {
                layoutView.findViewById(googleLoginId).setVisibility(VISIBLE);
            }
            if (config.getLogin_portal().contains("facebook")) {
                layoutView.findViewById(facebookLoginId).setVisibility(VISIBLE);
            }
        }

        accountInput = layoutView.findViewById(resources.getIdentifier("account", "id", packageName));
        passwordInput = layoutView.findViewById(resources.getIdentifier("password", "id", packageName));
        rePasswordInput = layoutView.findViewById(resources.getIdentifier("re_password", "id", packageName));
        emailInput = layoutView.findViewById(resources.getIdentifier("email", "id", packageName));
        agreementCheckBox = layoutView.findViewById(agreementCbId);

        // These toggles are kept so onClick can swap their eye icons in step with the password
        // fields.
        passwordToggle = findViewById(showPasswordId);
        confirmPasswordToggle = findViewById(showConfirmPasswordId);

        // Left null if the layout lacks mf_error, in which case showError does nothing.
        errorView = layoutView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        TextView textAccount = layoutView.findViewById(accountTitleId);
        TextView versionText = layoutView.findViewById(resources.getIdentifier("tv_version", "id", packageName));
        // Shows the SDK version string at the bottom of the form.
        versionText.setText(MFContext.sdkVersion);

        //主题图层适配
        if (SdkState.theme.equals(BrandType.lky.string())) {
            // Each theme block picks a landscape or portrait header drawable by current
            // orientation and sets the same light background color. The blocks are separate ifs,
            // so the order only matters if a theme string matched more than one brand.
            int resId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_billion", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(registerTopId);
            topImage.setImageDrawable(resources.getDrawable(resId));
            layoutView.findViewById(rootRegisterId).setBackgroundColor(0xFFFBFBFB);
            textAccount.setText(ResourceHelper.getString(getContext(), "mf_billion_bind"));
        }

        // The hms theme also replaces the account title with its own bind text.
        if (SdkState.theme.equals(BrandType.hms.string())) {
            int resId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(registerTopId);
            topImage.setImageDrawable(resources.getDrawable(resId));
            layoutView.findViewById(rootRegisterId).setBackgroundColor(0xFFFBFBFB);
            textAccount.setText(ResourceHelper.getString(getContext(), "mf_hms_bind"));
        }

        if (SdkState.theme.equals(BrandType.emt.string())) {
            int resId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_emt", "drawable", packageName);
            } else {
                resId = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            ImageView topImage = layoutView.findViewById(registerTopId);
            topImage.setImageDrawable(resources.getDrawable(resId));
            layoutView.findViewById(rootRegisterId).setBackgroundColor(0xFFFBFBFB);
            // The emt theme hides the title but keeps its space in the layout, since INVISIBLE
            // does not collapse the view.
            textAccount.setVisibility(INVISIBLE);
        }

        //注册按钮监听
        findViewById(backButtonId).setOnClickListener(this);
        // Every control below shares this view as listener; onClick tells them apart by ID.
        findViewById(signUpId).setOnClickListener(this);
        findViewById(facebookLoginId).setOnClickListener(this);
        findViewById(googleLoginId).setOnClickListener(this);
        findViewById(clearAccountId).setOnClickListener(this);
        findViewById(clearEmailId).setOnClickListener(this);
        findViewById(showPasswordId).setOnClickListener(this);
        findViewById(showConfirmPasswordId).setOnClickListener(this);

        // Called last because it needs agreementCheckBox and the inflated policy TextView.
        setupPolicyText();
    }


    /**
     * Null messages are dropped. runOnUiThread lets callers on any thread use this method, and it
     * runs immediately when already on the UI thread.
     */
    public void showError(final String message) {
        if (errorView == null || message == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorView.setText(message);
            }
        });
    }


    /**
     * Holds the last values read when sign-up was tapped; they are overwritten on each attempt.
     */
    String account;
    String password;

    /**
     * Routes every registered control by ID. Each sign-up route (form, Google, Facebook) is gated
     * by checkAgreement before doing any work.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == backButtonId) {
            activity.finish();
        } else if (v.getId() == signUpId) {//注册按钮
            // Nothing is read or validated until the agreement box is ticked.
            if (checkAgreement())//同意条款监听
                return;
            account = accountInput.getText().toString();
            password = passwordInput.getText().toString();
            String confirmPassword = rePasswordInput.getText().toString();
            String email = emailInput.getText().toString();
            // Both length limits are inclusive: 6 to 18 characters pass, while "abc12" (5) or a
            // 19-character name shows account_invalid and stops.
            if (account.length() < 6 || account.length() > 18) {
                showError(ResourceHelper.getString(getContext(), "account_invalid"));
                return;
            }
            // Email may be left empty; only non-empty text must pass EmailValidator.
            if (!email.isEmpty() && !EmailValidator.isValidEmail(email)) {
                showError(ResourceHelper.getString(getContext(), "email_invalid"));
                return;
            }
            // Checks run in a fixed order (account, email, password, match) and stop at the first
            // failure, so only one error shows at a time.
            if (password.length() < 6 || password.length() > 18) {
                showError(ResourceHelper.getString(getContext(), "password_invalid"));
                return;
            }
            // Compares exact strings, so a trailing space in either field counts as a mismatch.
            if (!password.equals(confirmPassword)) {
                showError(ResourceHelper.getString(getContext(), "password_inconsistency"));
                return;
            }
            // Form sign-up goes through the same registerWithSocial call as Facebook, with the
            // MBean provider name and an empty nickname.
            activity.registerWithSocial(LoginProvider.MBean.name(), account, password, email, "");
        } else if (v.getId() == googleLoginId) {//google登录入口
            if (checkAgreement())
                return;
            googleLogin();
        } else if (v.getId() == facebookLoginId) {//facebook登录入口
            if (checkAgreement())
                return;
            try {
                facebookLogin();
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.log("Facebook login", e.getMessage());
                MF.switchFailed(208, e.getMessage());
            }
        } else if (v.getId() == clearAccountId) {//账号输入框清空按钮
            // Clears only the field; the error text stays as it was.
            accountInput.setText("");
        } else if (v.getId() == clearEmailId) {//邮箱输入框清空按钮
            emailInput.setText("");
        } else if (v.getId() == showPasswordId || v.getId() == showConfirmPasswordId) {//显示密码按钮
            // Only the exact value TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD counts as hidden.
            // Any other input type counts as visible, so the next tap sets that value again. Both
            // fields and both eye icons change together, whichever icon was tapped.
            if (passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                rePasswordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                passwordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_show_pwd"));
                confirmPasswordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_show_pwd"));
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                rePasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_hide_pwd"));
                confirmPasswordToggle.setImageDrawable(ResourceHelper.getDrawable(activity, "ic_hide_pwd"));
            }
            // Changing the input type can move the caret, so a focused field has its caret put
            // back at the end of its text.
            if (passwordInput.isFocused()) {
                passwordInput.setSelection(passwordInput.getText().length());
            }
            if (rePasswordInput.isFocused()) {
                rePasswordInput.setSelection(rePasswordInput.getText().length());
            }
        }
    }
}
