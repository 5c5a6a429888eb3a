package com.dropbox.mfsdk.myinterface;

public interface OnEvaluationDialogClickListener {

    void onEvaluat(float rating);

    void onCancel();

    void onUnopened();
}
