/*
 * Shows a payment web page inside a FrameLayout: it inflates a layout by name, puts a web view
 * underneath that layout's children and loads the given url. The page calls back through a
 * JavaScript object registered as "Dorvafen". Its methods open an external browser, start
 * GPBridgeActivity with the sku, or report success or failure to MF.mfContext.listener, and each
 * one finishes the owning activity. The back button also finishes the activity and reports failure
 * code 3008.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.google.GPBridgeActivity;

public class WebPayView extends FrameLayout {
    private String packageName;
    private Resources resources;

    private MFActivity activity;
    private Context context;

    private FrameLayout rootView;
    private MFWebView webView;

    private String url;
    private String skuId;

    public WebPayView(Context context, MFActivity activity, String url, String skuId) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.skuId = skuId;
        setupWebView();
    }

    public void setupWebView() {
        resources = getContext().getResources();
        packageName = getContext().getPackageName();
        int layoutId = resources.getIdentifier("mf_view_web", "layout", packageName);
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(layoutId, this);
        webView = new MFWebView(getContext());
        webView.getSettings().setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21, and with it the page cannot load http
        // content into an https page.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Index 0 places the web view below the inflated children, so the back button stays on top
        // of it.
        rootView.addView(webView, 0);
        rootView.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                MF.mfContext.listener.onFailed(3, 3008, "fail");
            }
        });
        // A JavaScript interface takes effect on the next page load, so it is added before
        // loadUrl.
        webView.addJavascriptInterface(new JsBridge(), "Dorvafen");
        webView.loadUrl(url);
    }

    private class JsBridge
    {
        @JavascriptInterface
        public void onActivateBrowser(String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // ACTION_VIEW with the parsed url lets the system pick an app, such as a browser, to
            // handle it.
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onCallGooglePay(String extraData) {
            Intent intent = new Intent(context, GPBridgeActivity.class);
            // SINGLE_TOP reuses GPBridgeActivity if it is already on top, and extraData is passed
            // on unchanged from the page.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("sku", skuId);
            intent.putExtra("extraData", extraData);
            context.startActivity(intent);
            activity.finish();
        }

        @JavascriptInterface
        public void onClose(String message) {
            MF.mfContext.listener.onSuccess(3, "success");
            activity.finish();
        }

        @JavascriptInterface
        public void onPayError(String message) {
            // The page's message is not passed on, and this error code 3006 differs from the back
            // button's 3008.
            MF.mfContext.listener.onFailed(3, 3006, "failed");
            activity.finish();
        }
    }

}
