package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

/**
 * Shared dialog that back press and outside touches cannot dismiss.
 */
public class ViewDialog extends Dialog {
    public int showCount = 0;
    private static ViewDialog instance;

    public ViewDialog(Context context, int theme) {
        super(context, theme);
        setCancelable(false);
    }

    /**
     * The instance is shared while the context stays the one that created it (its theme wraps that
     * context); another context, such as a new Activity, gets a new one.
     */
    public static ViewDialog getInstance(Context context) {
        Resources resource = context.getResources();
        String pkgName = context.getPackageName();
        int style = resource.getIdentifier("CustomDialog", "style", pkgName);

        if (instance == null || ((ContextWrapper) instance.getContext()).getBaseContext() != context)
            instance = new ViewDialog(context, style);

        return instance;
    }

    /**
     * Exceptions from setting content or showing are dropped, so callers get no failure signal.
     */
    public void showContentView(View contentView) {
        try {
            super.setContentView(contentView);
            super.show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
