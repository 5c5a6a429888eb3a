/*
 * Resizes an activity's content view to the part of the window still visible, so an on-screen
 * keyboard shrinks the layout instead of covering it. assistActivity builds a helper that listens
 * to global layout on the first child of the activity's content frame. On each layout pass it
 * compares the visible-frame height with the last one seen, and on a change it sets the child's
 * layout height and requests layout.
 */
package com.dropbox.mfsdk.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.base.MF;

/**
 * helper of adjust resize
 */
public class AdjustResizeHelper {
    private Activity activity;
    private View contentChild;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always adjusts.
     */
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentLayoutParams;

    public static void assistActivity(Activity activity) {
        // The listener registered in the constructor holds this instance, so the new object needs
        // no stored reference.
        new AdjustResizeHelper(activity);
    }

    private AdjustResizeHelper(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        contentChild = content.getChildAt(0);
        contentChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });
        // The cast holds because the child sits in the android.R.id.content FrameLayout; the
        // listener added above only fires on a later layout pass, after this field is set.
        contentLayoutParams = (FrameLayout.LayoutParams) contentChild.getLayoutParams();
    }


    private int getVisibleHeight() {
        Rect r = new Rect();
        contentChild.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void adjustLayoutForKeyboard() {
        int currentVisibleHeight = getVisibleHeight();
        if (currentVisibleHeight != lastVisibleHeight) {
            int rootViewHeight = contentChild.getRootView().getHeight();
            int heightDif = rootViewHeight - currentVisibleHeight;
            // A hidden area over a quarter of the root height counts as a keyboard: root 2000 and
            // visible 1200 give a difference of 800, which is over 500, so the height becomes
            // 1200.
            if (heightDif > (rootViewHeight / 4)) {
                contentLayoutParams.height = rootViewHeight - heightDif;
            } else {
                // A smaller difference counts as no keyboard, so the full root height comes back
                // and MF hides navigation again.
                contentLayoutParams.height = rootViewHeight;
                MF.hideNav(activity);
            }
            contentChild.requestLayout();
            lastVisibleHeight = currentVisibleHeight;
        }
    }
}
