/*
 * Keeps at most one loading dialog in a static instance. showLoading dismisses any previous
 * dialog, then builds a new one with the LoadingDialog style and progress layout, centers it,
 * makes it non-focusable and returns it without showing it. show and dismiss catch exceptions, so
 * a call on a window that is already gone does not crash the caller, and dismiss clears the static
 * reference.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 加载中的对话框，此对话框有且仅有一个
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog instance;

    public LoadingDialog(Context context, int resId) {
        super(context, resId);
    }

    /**
     * 创建加载对话框
     */
    public static LoadingDialog showLoading(final Context context) {
        // Dismissing the old dialog also sets instance to null through the override below, just
        // before the new dialog is assigned.
        if (instance != null) {
            instance.dismiss();
        }
        Resources res = context.getResources();
        String pkgName = context.getPackageName();
        instance = new LoadingDialog(context,res.getIdentifier("LoadingDialog","style",pkgName));
        instance.setContentView(res.getIdentifier("mf_view_progress_dialog", "layout", pkgName));
        instance.setCanceledOnTouchOutside(false);

        instance.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not focusable keeps key input with the window underneath.
        instance.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        return instance;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
        }
        // The reference is cleared even when super.dismiss threw, so the next showLoading starts
        // fresh.
        instance = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (instance == null) {
            return;
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }
}
