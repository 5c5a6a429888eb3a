// Stand-in for Play In-App Review (com.google.android.play.core.review): requesting a flow gives a ReviewInfo; launching it
// completes (the real store may or may not show a dialog, and never says which).
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("PlayReview", "review flow launched for " + activity.getPackageName());
        return Task.forResult(null);
    }
}
