/*
 * Owns one FloatMenuView built on the application context and gives bound clients access to it
 * through FloatViewBinder.getService. Show, hide and dot calls are queued as Handler messages and
 * run on the handler's thread. The open, bind-visibility and isShow calls go straight to the view.
 * After destroyFloat, or after construction fails, every call does nothing and isShow returns
 * false.
 */
package com.dropbox.mfsdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * Hosts the floating menu window; show/hide and dot requests are posted through the handler.
 */
public class FloatViewService extends Service {

    /**
     * Stays null if construction fails in onCreate; every method that uses it checks for that.
     */
    private FloatMenuView floatView;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Screens opened from the menu start outside an Activity, so they need a new task.
            floatView = new FloatMenuView(new ContextWrapper(getApplicationContext()) {
                @Override
                public void startActivity(Intent intent) {
                    super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatViewBinder();
    }

    public void openUserCenter() {
        if (floatView != null) {
            floatView.openUserCenter();
        }
    }

    public void openFs() {
        if (floatView != null) {
            floatView.openFs();
        }
    }

    public void openFeedback() {
        if (floatView != null) {
            floatView.openFeedback();
        }
    }

    public void setBindVisible(boolean visible){
        if(floatView != null){
            floatView.setBindVisible(visible);
        }
    }

    public void destroyFloat() {
        // Clearing the field makes queued show, hide and dot messages return early instead of
        // touching a destroyed view.
        if (floatView != null) {
            floatView.destroy();
        }
        floatView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the floating window when the service itself is destroyed.
        destroyFloat();
    }

    /**
     * Message codes for the handler, one for each queued request.
     */
    private final int MSG_SHOW = 11111;
    private final int MSG_HIDE = 11110;
    private final int MSG_DOT_SHOW = 12221;
    private final int MSG_DOT_HIDE = 12220;


    /**
     * Exceptions from the view are printed, so a failed update does not escape the message loop.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (floatView == null) {
                    return;
                }
                int w = msg.what;
                if (w == MSG_SHOW) {
                    floatView.show();
                } else if (w == MSG_HIDE) {
                    floatView.hide();
                } else if (w == MSG_DOT_SHOW) {
                    floatView.setDotVisible(true);
                } else if (w == MSG_DOT_HIDE) {
                    floatView.setDotVisible(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void showFloat() {
        // Returns at once; the view changes when the handler processes MSG_SHOW.
        handler.sendEmptyMessage(MSG_SHOW);
    }
    public void hideFloat() {
        handler.sendEmptyMessage(MSG_HIDE);
    }
    /**
     * Reads visibility directly, so just after showFloat it can still return false until the
     * message has been handled.
     */
    public boolean isShow(){
        if(floatView != null){
            return floatView.isShowing();
        }
        return false;
    }
    public void showDot(boolean show) {
        if (show) {
            handler.sendEmptyMessage(MSG_DOT_SHOW);
        } else {
            handler.sendEmptyMessage(MSG_DOT_HIDE);
        }

    }

    public class FloatViewBinder extends Binder {

        /**
         * Gives a bound client direct access to this service's methods.
         */
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
