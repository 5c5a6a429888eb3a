/*
 * Shows a web page inside an activity. The three-argument constructor stores the url and owning
 * activity, then initWebView inflates mf_view_web, puts an MFWebView beneath its other children
 * and loads the url. The back control finishes the whole activity rather than removing this view.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class WebPageView extends FrameLayout {
    private String url ="";
    private MFActivity activity;


    /**
     * On its own this constructor leaves url empty and activity null and builds nothing, because
     * initWebView runs only from the three-argument constructor.
     */
    public WebPageView(@NonNull Context context) {
        super(context);
    }

    public void initWebView() {

        Resources resources = getContext().getResources();
        String packageName = getContext().getPackageName();
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(resources.getIdentifier("mf_view_web", "layout", packageName), this);
        WebView webView=new MFWebView(getContext());
        // Index 0 places the web view first in the FrameLayout's drawing order, so the inflated
        // back control is drawn over it.
        rootView.addView(webView,0);

        rootView.findViewById(resources.getIdentifier("back", "id", packageName)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        // Each override only defers to the default, but setting any WebViewClient keeps link
        // navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        });
        webView.loadUrl(url);





    }

    public WebPageView(@NonNull Context context, MFActivity activity,String url) {
        this(context);
        // url and activity are assigned before initWebView, since it loads the url and the back
        // listener uses the activity.
        this.url=url;
        this.activity = activity;

        initWebView();
    }






}
