/*
 * Fills a ViewDialog with a notice layout and shows SdkState.content as its text when that is
 * non-empty. init first turns the dialog window into a centered application window that is not
 * touch-modal, then inflates the layout into this view. The confirm button opens SdkState.href in
 * an outside viewer when it is set. When SdkState.force is "off", the button also dismisses the
 * dialog and reports success code 1, with the message given at construction, to the SDK listener;
 * otherwise the dialog stays up.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.SdkState;

public class FloatingNoticeView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View noticeView;
    private int confirmButtonId;
    private TextView noticeTextView;
    private ViewDialog dialog;
    private String successMessage;
    private Resources resources;
    private String packageName;

    public FloatingNoticeView(Context context, ViewDialog dialog, String message) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        this.successMessage = message;
        init();
    }

    private void init() {
        resources = context.getResources();
        packageName = context.getPackageName();
        // The dialog's window must already exist; this assignment replaces the whole flags value
        // rather than adding to it.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmlp.format = PixelFormat.RGBA_8888;
        // Not touch-modal lets touches outside the dialog reach the windows behind it.
        wmlp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmlp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(wmlp);
        confirmButtonId = resources.getIdentifier("notice_suer", "id", packageName);
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // noticeView is the RelativeLayout itself.
        noticeView = LayoutInflater.from(context).inflate(resources.getIdentifier("floawind_notice", "layout", packageName), this);
        int noticeTextViewId = resources.getIdentifier("modle_notice", "id", packageName);
        noticeTextView = noticeView.findViewById(noticeTextViewId);
        // Needs content non-null; empty keeps the layout's text.
        if (!SdkState.content.equals("")){
            noticeTextView.setText(SdkState.content);
        }
        noticeView.findViewById(confirmButtonId).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A non-empty href opens in whatever app views it.
        if (!SdkState.href.isEmpty()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(SdkState.href));
            context.startActivity(intent);
        }
        // SdkState.force must be non-null; any value other than "off", including empty, keeps the
        // notice up after a click.
        if(SdkState.force.equals("off")){
            dialog.dismiss();
            MF.mfContext.listener.onSuccess(1,successMessage);
        }

    }
}
