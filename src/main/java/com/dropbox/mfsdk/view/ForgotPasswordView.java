/*
 * Builds the password-reset screen, looking up its layout, ids and brand logo by name at runtime
 * through getIdentifier, then routes the back, next and clear-email buttons through one click
 * handler. Next reads the typed email, shows the activity's loading indicator and calls
 * MFApi.forgotPassword. Success shows a toast and swaps in a LoginView, while failure writes the
 * returned message into the error text. The Context passed in must be an MFActivity, since every
 * action goes through that activity.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.net.ResponseCallback;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.enums.BrandType;

public class ForgotPasswordView extends LinearLayout implements View.OnClickListener
{
    private MFActivity activity;

    private TextView  errorView;

    private Context   context;

    private EditText  emailField;

    private int       nextButtonId;

    private int       clearEmailButtonId;

    private int       backButtonId;

    private Resources resources;

    private String    packageName;

    private View      rootView;

    public ForgotPasswordView(Context context)
    {
        super(context);
        this.context = context;
        // The cast throws ClassCastException for any other Context, and the activity is needed for
        // back navigation, loading, view switching and UI-thread posting.
        this.activity = (MFActivity) context;
        initViews();
    }

    private void showError(String message)
    {
        // A null message is ignored, so the error text stays as onClick cleared it.
        if(errorView != null && message != null)
        {
            // Posting through runOnUiThread lets the request callback call this from any thread.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    errorView.setText(message);
                    
                }
            });
            
        }
    }

    /**
     * Initialize the views in the layout
     */
    public void initViews()
    {
        resources = context.getResources();
        packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource has the name, so the layout must define
        // mf_next, mf_back, clear_email, email and mf_error for the lookups below to work.
        nextButtonId = resources.getIdentifier("mf_next", "id", packageName);
        backButtonId = resources.getIdentifier("mf_back", "id", packageName);

        clearEmailButtonId = resources.getIdentifier("clear_email", "id", packageName);
        int topId = resources.getIdentifier("mf_top", "id", packageName);
        // Inflating with this as root attaches the layout under this LinearLayout and returns
        // this, so rootView is the view itself.
        rootView = LayoutInflater.from(context).inflate(resources.getIdentifier("mf_forgot_password_layout", "layout", packageName),  this);
        emailField = rootView.findViewById(resources.getIdentifier("email", "id", packageName));
        errorView = rootView.findViewById(resources.getIdentifier("mf_error", "id", packageName));
        
        rootView.findViewById(backButtonId).setOnClickListener(this);
        rootView.findViewById(nextButtonId).setOnClickListener(this);
        rootView.findViewById(clearEmailButtonId).setOnClickListener(this);
        // logo img
        if(SdkState.theme.equals(BrandType.lky.string()))
        {
            int resId;
            if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                resId = resources.getIdentifier("login_top_billion", "drawable", packageName);
            }
            else
            {
                resId = resources.getIdentifier("login_top_billion_vertical", "drawable", packageName);
            }
            ImageView logoImg = rootView.findViewById(topId);
            logoImg.setImageDrawable(resources.getDrawable(resId));
        }
        if(SdkState.theme.equals(BrandType.hms.string()))
        {
            int resId;
            if(resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                resId = resources.getIdentifier("login_top_hmz", "drawable", packageName);
            }
            else
            {
                resId = resources.getIdentifier("login_top_vertical_hmz", "drawable", packageName);
            }
            ImageView logoImg = rootView.findViewById(topId);
            logoImg.setImageDrawable(resources.getDrawable(resId));
        }
        if(SdkState.theme.equals(BrandType.emt.string())){

            int resId;
            if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                resId = resources.getIdentifier("login_top_emt", "drawable", packageName);
            }else{
                resId = resources.getIdentifier("login_top_vertical_emt", "drawable", packageName);
            }
            ImageView logoImg = rootView.findViewById(topId);
            logoImg.setImageDrawable(resources.getDrawable(resId));
        }

    }

    @Override
    public void onClick(View v)
    {
        // Every click first clears the previous error.
        if(errorView != null)
        {
            errorView.setText("");
        }

        if(v.getId() == backButtonId)
        {
            activity.onBackPressed();

        }
        else if(v.getId() == nextButtonId)
        {
            final String email = emailField.getText().toString();
            activity.showLoading();
            // The email is sent as typed, and loading stays shown until one of the two callbacks
            // hides it.
            MFApi.forgotPassword(email,new ResponseCallback<String>(){

                @Override
                public void onSuccess(String data) {
                    // This uses the Toast overload that takes a string resource id.
                    Toast.makeText(getContext(),resources.getIdentifier("mf_send_email_success","string",packageName) , Toast.LENGTH_LONG).show();
                    activity.showView(new LoginView(activity));
                    activity.hideLoading();
                }

                @Override
                public void onFailed(int responseCode, String msg) {
                    showError(msg);
                    activity.hideLoading();
                }
            });

        }
        else if(v.getId() == clearEmailButtonId)
        {
            emailField.setText("");
        }
    }

}
