/*
 * Keeps one shared floating layout inside an Activity's content and forwards show, hide,
 * visibility and dot-state calls to it. The first show(Context) inflates and attaches the layout;
 * a later call with the same context only makes it visible again, and a different context gets a
 * new layout. Until a layout exists, the other methods do nothing and isShowing reports false,
 * except showDot.
 */
package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.dropbox.mfsdk.floatwindow.ResourceLookup;
import com.dropbox.mfsdk.utils.Logger2;

/**
 * Manages the draggable floating view attached to an activity's content.
 */
public class FloatViewManager {

    private static FloatViewManager instance;

    private DraggableFrameLayout floatLayout;

    private FloatViewManager() {
    }

    /**
     * Created lazily on the first call, and the same object is returned afterwards.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public void hide() {
        if (floatLayout != null) {
            floatLayout.hide();
        }
    }

    public boolean isShowing(){
        if(floatLayout == null){
            return false;
        }
        return  floatLayout.isLogoVisible();
    }

    public void setBindVisible(boolean visible){
        if(floatLayout != null){
            floatLayout.setBindVisible(visible);
            floatLayout.invalidate();
        }
    }


    /**
     * The context must be an Activity, since the new layout is added to its android.R.id.content
     * frame. A comparison by reference decides reuse, so a recreated Activity gets its own layout,
     * which starts with both dots off.
     */
    public void show(Context context) {
        if (floatLayout != null && floatLayout.getContext() == context) {
            floatLayout.show();
        } else {
            floatLayout = (DraggableFrameLayout) LayoutInflater.from(context).inflate(ResourceLookup.getLayoutId(context, "mf_widget_float_view2"), null);
            Logger2.log("FloatLayout", floatLayout.toString());
            ((FrameLayout) ((Activity) context).getWindow().getDecorView().getRootView().findViewById(android.R.id.content)).addView(floatLayout);
            floatLayout.setDotState(false, false);
        }
    }

    public void updateState(boolean showLogoDot, boolean showServiceDot) {
        if (floatLayout != null) {
            floatLayout.setDotState(showLogoDot, showServiceDot);
        }
    }

    public void showDot(boolean show) {
        floatLayout.setShowDot(show);
    }


}
