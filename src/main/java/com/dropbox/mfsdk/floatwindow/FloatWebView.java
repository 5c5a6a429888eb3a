/*
 * Builds a panel for MFActivity that shows a page in an MFWebView with a close control. The
 * constructor stores the activity and URL, then inflates the mf_floaview_web layout into this
 * frame, finds the web view and close button by resource name, and starts loading the URL. Closing
 * passes control to the activity's back handling.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.res.Resources;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dropbox.mfsdk.view.MFActivity;
import com.dropbox.mfsdk.view.MFWebView;

public class FloatWebView extends FrameLayout {

    private MFActivity activity;

    private String url;

    private FrameLayout container;

    public FloatWebView(MFActivity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        initViews();
    }

    private MFWebView webView;
    private LinearLayout closeButton;

    /**
     * Runs from the constructor, where webViewClient is already set because field initializers run
     * before the constructor body.
     */
    public void initViews() {
        resources = activity.getResources();
        packageName = activity.getPackageName();
        int webId = resources.getIdentifier("web", "id", packageName);
        int closeId = resources.getIdentifier("mf_close", "id", packageName);
        container = (FrameLayout) LayoutInflater.from(activity).inflate(resources.getIdentifier("mf_floaview_web", "layout", packageName), this);
        webView = container.findViewById(webId);
        webView.setWebViewClient(this.webViewClient);
        closeButton = container.findViewById(closeId);
        webView.loadUrl(url);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    private Resources resources;
    private String packageName;


    /**
     * Passes SSL errors to the default WebViewClient handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
    };
}
