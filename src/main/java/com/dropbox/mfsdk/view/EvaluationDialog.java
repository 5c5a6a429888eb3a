/*
 * Shows a non-cancelable rating dialog whose title, content and button texts come from the caller;
 * each replaces the layout's default only when non-empty. The star rating starts at 5, and a
 * change listener keeps the rating field current. The evaluate button sends a 5-star rating to
 * MF.evaluateByCore and any lower one to MF.feedback, reports the rating to the listener and
 * dismisses. The close button dismisses and reports cancel. View IDs are resolved by name in
 * onCreate, so onClick can only match them after the dialog has been created.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.myinterface.OnEvaluationDialogClickListener;
import com.dropbox.mfsdk.utils.DensityUtils;

public class EvaluationDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String title = "";
    private String closeButtonText = "";
    private String content;

    private String evaluateButtonText;
    private int evaluateButtonId, closeButtonId, titleViewId, contentViewId;
    private OnEvaluationDialogClickListener listener;

    /**
     * Mirrors the rating bar and matches the bar's initial setRating(5), so an untouched dialog
     * counts as 5 stars.
     */
    private float rating = 5;

    private int ratingBarId;

    public EvaluationDialog(@NonNull Context context, String closeButtonText, String title, String content, String evaluateButtonText, OnEvaluationDialogClickListener listener) {
        // The theme is the style named CustomDialog in the host package.
        this(context, context.getResources().getIdentifier("CustomDialog", "style", context.getPackageName()),
                closeButtonText, title, content, evaluateButtonText, listener);
    }

    private EvaluationDialog(@NonNull Context context, int theme, String closeButtonText, String title, String content, String evaluateButtonText, OnEvaluationDialogClickListener listener) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.closeButtonText = closeButtonText;
        this.content = content;
        this.listener = listener;
        this.evaluateButtonText = evaluateButtonText;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == evaluateButtonId) {
            // An exact float compare, so only a full 5 goes to evaluateByCore; a rating such as 4
            // goes to feedback.
            if (rating == 5) {
                MF.evaluateByCore(context);

            } else {
                MF.feedback(context);
            }
            if (listener != null) {
                listener.onEvaluate(rating);
            }
            // On evaluate the listener hears before dismiss; on close the dialog dismisses first
            // and then reports cancel.
            dismiss();
        } else if (v.getId() == closeButtonId) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();
        String pkgName = getContext().getPackageName();
        View dialogView = LayoutInflater.from(getContext()).inflate(res.getIdentifier("dialog_evaluation", "layout", pkgName), null);
        setContentView(dialogView);
        // The back key and outside touches do not close it, so only the two buttons end the
        // dialog.
        setCancelable(false);
        Window window = getWindow();
        // Only the width is set, to 280dp converted to pixels; the height stays at the window's
        // default.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtils.dp2px(getContext(), 280);
        window.setAttributes(params);
        // Each name must exist in the layout: a missing name gives 0, findViewById then returns
        // null, and the setText or listener calls below throw.
        evaluateButtonId = res.getIdentifier("btn_evaluat", "id", pkgName);
        closeButtonId = res.getIdentifier("btn_close", "id", pkgName);
        titleViewId = res.getIdentifier("tv_title", "id", pkgName);
        contentViewId = res.getIdentifier("tv_content", "id", pkgName);
        ratingBarId = res.getIdentifier("rating_bar", "id", pkgName);
        TextView titleView = findViewById(titleViewId);
        // A null or empty caller string keeps the text the layout already has; the same rule
        // applies to content and both buttons.
        if (title != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        TextView contentView = findViewById(contentViewId);
        if (content != null && !TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }

        Button evaluateBtn = findViewById(evaluateButtonId);
        if (evaluateButtonText != null && !TextUtils.isEmpty(evaluateButtonText)) {
            evaluateBtn.setText(evaluateButtonText);
        }
        Button closeBtn = findViewById(closeButtonId);
        if (closeButtonText != null && !TextUtils.isEmpty(closeButtonText)) {
            closeBtn.setText(closeButtonText);
        }
        evaluateBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

        RatingBar ratingBar = findViewById(ratingBarId);
        // This is set before the listener is attached, so it does not reach the rating field; the
        // field's own default of 5 covers the start.
        ratingBar.setRating(5);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
                // fromUser is ignored, so a change made in code also updates rating.
                rating = newRating;
                Log.d("RATING", String.valueOf(newRating));

            }
        });


    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}
