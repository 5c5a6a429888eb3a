/*
 * Shows an agreement page of the given type in a WebView inside a dialog that is 360dp wide and
 * 90% of the display height. The theme is a style resource looked up by name at run time. onCreate
 * inflates the layout, sizes the window and wires the confirm button to dismiss. It then builds
 * the agreement URL from the remote base plus MFContext's app ID and versions, and loads it.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.enums.AgreementType;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.DensityUtils;

public class AgreementDialog  extends Dialog {

    private static final String TAG = AgreementDialog.class.getSimpleName();
    private Activity ownerActivity;

    private WebView webView;
    private AgreementType agreementType;

    public AgreementDialog(@NonNull Context context, AgreementType agreementType) {
        // Resolves the style named AgreementDialog in the host package; if the name is missing
        // getIdentifier gives 0, and Dialog then uses its default theme.
        this(context, context.getResources().getIdentifier("AgreementDialog", "style", context.getPackageName()), agreementType);
    }

    public AgreementDialog(@NonNull Context context, int themeResId, AgreementType agreementType) {
        super(context, themeResId);
        // The context must be an Activity or this cast throws ClassCastException; onCreate uses it
        // to read the display size.
        this.ownerActivity = (Activity) context;
        this.agreementType=agreementType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getContext().getResources();
        String pkgName = getContext().getPackageName();
        View contentView = LayoutInflater.from(getContext()).inflate(res.getIdentifier("mf_dialog_agreement", "layout", pkgName), null);
        setContentView(contentView);

        // The display height read through the owner Activity sets the window height: a 2000-pixel
        // display gives 1800.
        Display display = ownerActivity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        Window window = getWindow();
        // getWindow can return null, and the dialog then keeps its default size.
        if (window != null) {
            window.setLayout(DensityUtils.dp2px(getContext(), 360), (int) (0.9 * point.y));
        }

        // Views are found by resource name in the host package, so the layout must declare
        // web_content and btn_confirm.
        this.webView = contentView.findViewById(res.getIdentifier("web_content", "id", pkgName));
        Button button = contentView.findViewById(res.getIdentifier("btn_confirm", "id", pkgName));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Gives base/TYPE?app_id=ID&v_sdk=SDKVER&v_app=APPVER, with TYPE from agreementType's
        // toString().
        StringBuilder sb= new StringBuilder();
        sb.append(RemoteRequestUrl.agreement());
        sb.append("/").append(agreementType);
        sb.append("?app_id=").append(MFContext.appId);
        sb.append("&").append("v_sdk").append("=").append(MFContext.sdkVersion);
        sb.append("&").append("v_app").append("=").append(MFContext.appVersion);

        String url = sb.toString();
        // Dialog runs onCreate once, on the first show, so the page loads once per dialog
        // instance.
        this.webView.loadUrl(url);
    }
}
