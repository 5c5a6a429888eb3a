package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.utils.Logger2;

import java.net.URISyntaxException;

public class MFWebView extends WebView {
    /**
     * Static, so all instances share one pending file-chooser answer; each new chooser request
     * first answers the previous one with null.
     */
    public static ValueCallback<Uri[]> fileChooserCallback;
    private static final String TAG = WebView.class.getSimpleName();


    public MFWebView(Context context) {
        super(context);
        // The context must be an Activity, since the permission flow starts activities for result
        // and runs toasts through it.
        this.activity = (Activity) context;
        initWebView();
    }

    public MFWebView(Context context, AttributeSet set) {
        super(context, set);
        this.activity = (Activity) context;
        initWebView();
    }

    private Activity activity;

    private void initWebView() {
        // An initial scale of 100 means 100% zoom.
        this.setInitialScale(100);
        setWebChromeClient(new MFWebChromeClient());
        setWebViewClient(new MFWebViewClient());

        getSettings().setJavaScriptEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setSupportZoom(true);
        getSettings().setUseWideViewPort(true);
        // With multiple windows on and automatic window opening allowed, window.open calls reach
        // onCreateWindow below.
        getSettings().setSupportMultipleWindows(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLightTouchEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowFileAccess(true);
        getSettings().setLoadWithOverviewMode(true);

    }

    private void requestMediaPermission() {
        String[] permissions;
        // Below Android 13 it asks for the two storage permissions; from Android 13 on it asks
        // only for READ_MEDIA_IMAGES.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions =
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            permissions =
                    new String[]{
                            Manifest.permission.READ_MEDIA_IMAGES};
        }

        MF.requestPermissionsWithDialog(activity, new MF.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                Intent intent = new Intent(activity, PickMediaActivity.class);
                // Started from the host Activity, so the result returns there under request code
                // 9001 while fileChooserCallback stays set.
                activity.startActivityForResult(intent, 9001);
            }

            @Override
            public void onPermissionDenied() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceHelper.getString(activity,"permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        // The page's chooser is answered with no file, so its file input can ask again.
                        if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                });
            }

            @Override
            public void onAlwaysDeniedAndCancel() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, ResourceHelper.getString(activity,"permission_denied_toast"), Toast.LENGTH_SHORT).show();
                        // Same as plain denial: a toast, then the page's chooser gets null and the
                        // field is cleared.
                        if (fileChooserCallback != null) fileChooserCallback.onReceiveValue(null);
                        fileChooserCallback = null;
                    }
                });
            }
        }, "mf_media_permission_explain", "mf_media_permission_explain", permissions);
    }

    /**
     * WebViewClient，处理加载 web 页面时的各种事件
     */
    public class MFWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // Network images are unblocked once each page finishes loading.
            MFWebView.this.getSettings().setBlockNetworkImage(false);
            super.onPageFinished(webView, url);
            if (url.contains("notice/detail")) {
                url.split("noticeID=");
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // super's default handling cancels the load on an SSL error.
            super.onReceivedSslError(webView, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果url不是http或者https的就跳转 并停止加载这个url 因为他加载不出来
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                //判断短信
                if (url.startsWith("sms")) {
                    // sms links open with the MMS/SMS MIME type in a new task; a missing handler
                    // is logged and the link is still consumed.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), "vnd.android-dir/mms-sms");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger2.info(TAG, e.getMessage());
                    }
                    return true;
                }
                if (url.startsWith("https://web-pay.line.me")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                    return true;
                }
                // A fb: link opens externally and also finishes the hosting Activity; with no app
                // for it the page stays.
                if (url.startsWith("fb:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                        ((Activity) getContext()).finish();
                    } catch (ActivityNotFoundException e) {
                        Logger2.info(TAG, e.getMessage());
                    }
                    return true;
                } else if (url.startsWith("intent://")) {
                    try {
                        // The parsed Intent is limited to browsable activities, and its component
                        // and selector are cleared, so the URL cannot name a target component;
                        // parse or launch failures are logged.
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        getContext().startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        Logger2.info(TAG, e.getMessage());
                    }
                    return true;
                } else {
                    // Any other scheme goes to whatever app handles it; with no handler the link
                    // does nothing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger2.info(TAG, e.getMessage());
                    }
                    return true;
                }
            }
            // http and https URLs return false, so the WebView loads them itself.
            return false;
        }
    }


    public class MFWebChromeClient extends WebChromeClient {

        /**
         * Holds the most recent popup; each onCreateWindow replaces it.
         */
        public WebView popupView = null;

        @Override
        public void onCloseWindow(WebView window) {
            // window is the popup itself, held by the page that opened it.
            window.setVisibility(GONE);
            ((ViewGroup) window.getParent()).removeView(window);
            // The popup is detached from the WebView it was added to in onCreateWindow, then
            // destroyed.
            window.destroy();
        }

        @Override
        public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            popupView = new MFWebView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The popup is added as a full-size child of the opening WebView.
            webView.addView(popupView, layoutParams);
            // Passing the new view back through the transport message is how WebView gets a view
            // to load the popup into; returning true confirms a window was created.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(popupView);
            resultMsg.sendToTarget();
            return true;
        }


        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                // A chooser that is still pending is answered with null first, so its page is not
                // left waiting.
                fileChooserCallback.onReceiveValue(null);
            }

            fileChooserCallback = filePathCallback;

            requestMediaPermission();
            // Returning true tells WebView that the callback will be answered.
            return true;
        }
    }


}
