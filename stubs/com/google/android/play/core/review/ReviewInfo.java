// Stand-in for Play In-App Review (com.google.android.play.core.review): what a review flow needs.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
