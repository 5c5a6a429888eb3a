/*
 * Reports the evaluation dialog's outcome: a float rating, a cancel, or onUnopened.
 */
package com.dropbox.mfsdk.myinterface;

public interface OnEvaluationDialogClickListener {

    void onEvaluate(float rating);

    void onCancel();

    void onUnopened();
}
