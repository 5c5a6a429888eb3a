/*
 * Draws a draggable floating logo in its own application window, with a pop-up menu whose items
 * open the user center, FB_Page, feedback, account switching and account binding. A drag moves the
 * window, and on release the window snaps to the nearer horizontal edge. A Timer then starts an
 * auto-hide that posts to the Handler, which tucks half the logo away, dims it and closes the menu
 * on the handler's thread. The constructor builds and attaches the window but leaves it hidden, so
 * show must be called to display it, and destroy detaches it and stops the timer.
 */
package com.dropbox.mfsdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.floatview.LogoImageView;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppInfoUtils;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.view.MFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class FloatMenuView extends FrameLayout implements View.OnTouchListener {

    private WindowManager windowManager;
    /**
     * This one set of window parameters is reused by every updateViewLayout call, so x, y and
     * alpha changes persist between touches and timer callbacks.
     */
    private WindowManager.LayoutParams layoutParams;

    private LogoImageView logo;
    private TextView fsView, changeView, accountView;
    private FrameLayout feedbackView,bindContainer;
    private ImageView redDot;

    private LinearLayout menu;

    private FrameLayout floatContainer;

    /**
     * Set once a move passes the threshold; the container's click listener reads it so that the
     * release after a drag does not toggle the menu.
     */
    private boolean dragging;
    /**
     * Touch position inside the view at ACTION_DOWN; subtracting it from the raw screen point
     * keeps the finger on the same spot of the logo while dragging.
     */
    private float touchDownX, touchDownY;
    /**
     * Screen size in pixels, read again on configuration change; half the width is the line that
     * decides which edge to snap to.
     */
    private int screenWidth;
    private int screenHeight;

    private Timer timer;
    private TimerTask hideTask;
    /**
     * True from scheduleAutoHide until the first MSG_AUTO_HIDE acts on it, so repeated timer runs
     * collapse the logo only once per schedule.
     */
    private boolean hideScheduled;

    private final int MSG_AUTO_HIDE = 100;
    private final int MSG_ENABLE_CLICK = 101;
    /**
     * Edge the window last snapped to; it chooses the scroll direction, the dock layout and the x
     * position kept on rotation.
     */
    private boolean atRight = false;

    private Context context;

    /**
     * Limits the full-opacity start and the initial auto-hide in show to the first display.
     */
    private boolean firstShow = true;


    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this view. Timer tasks post here so that view and window updates happen on that
     * thread rather than on the Timer thread.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int w = msg.what;
            if (w == MSG_AUTO_HIDE) {
                // Acts only while a hide is scheduled: it clears the flag, shifts the logo half
                // off the edge, drops the window to 70% opacity, reapplies the dock layout and
                // closes the menu. A later timer tick, or a message sent by hide with nothing
                // scheduled, does nothing.
                if (hideScheduled) {
                    hideScheduled = false;
                    scrollByHalf();
                    layoutParams.alpha = 0.7f;
                    windowManager.updateViewLayout(FloatMenuView.this, layoutParams);
                    applyDockSide(atRight);
                    menu.setVisibility(View.GONE);
                }
            } else if (w == MSG_ENABLE_CLICK) {
                // Posted by the one-off task that show schedules three seconds after the first
                // display.
                firstShow = false;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Undoes scrollByHalf so the whole logo is visible again when touched.
     */
    private void scrollToStart() {
        logo.scrollTo(0, 0);
    }

    /**
     * Replaces any pending task with a new one, because a cancelled TimerTask cannot be scheduled
     * again. The task first fires after 6000 ms and then every 3000 ms until cancelled; only the
     * first run collapses the logo, and later runs find hideScheduled false.
     */
    private void scheduleAutoHide() {
        hideScheduled = true;
        if (hideTask != null) {
            try {
                hideTask.cancel();
                hideTask = null;
            } catch (Exception e) {

            }
        }
        hideTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_AUTO_HIDE;
                handler.sendMessage(msg);
            }
        };

        if (hideScheduled) {
            timer.schedule(hideTask, 6000, 3000);
        }
    }

    /**
     * Toast text shown when the URL for a menu target is empty.
     */
    private String warnText = "";
    /**
     * Equals 48dp in pixels, and scrollByHalf moves the logo by half of it: at density 2.0 this is
     * 96 px, giving a 48 px shift.
     */
    private int edgeMargin = 0;

    public FloatMenuView(Context context) {
        super(context);
        init(context);
        warnText = ResourceHelper.getString(context, "warn_notice");
        edgeMargin = DensityUtils.dp2px(context, 48.0F);

    }

    /**
     * Inflates the menu layout by resource name, wires each item's action and the drag and tap
     * handling, and returns the view with the red dot hidden. The menu items close the menu around
     * launching their target, while the bind row hides the whole window.
     */
    private View createView(Context context) {
        View view = LayoutInflater.from(context)
                .inflate(
                        ResourceLookup.getLayoutId(context,
                                "mf_widget_float_view"), null);
        floatContainer = view.findViewById(ResourceLookup.getIdId(context, "mf_float_view"));
        logo = view.findViewById(ResourceLookup.getIdId(context, "mf_float_view_icon_imageView"));
        // With IsChessClass set, the bz_logo drawable replaces the layout's logo image.
        if (RemoteRequestUrl.IsChessClass) {
            logo.setImageResource(ResourceLookup.getDrawableId(context, "bz_logo"));
        }
        menu = view.findViewById(ResourceLookup.getIdId(context, "ll_menu"));
        accountView = view.findViewById(ResourceLookup.getIdId(context, "tv_account"));
        accountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                openUserCenter();
            }
        });
        fsView = view.findViewById(ResourceLookup.getIdId(context, "tv_fs"));
        fsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFs();
                menu.setVisibility(View.GONE);
            }
        });
        redDot = view.findViewById(ResourceLookup.getIdId(context, "feedback_red_message"));
        feedbackView = view.findViewById(ResourceLookup.getIdId(context, "tv_feedback"));
        feedbackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
                menu.setVisibility(View.GONE);
                // Opening feedback also clears the red dot.
                setDotVisible(false);
            }
        });
        changeView = view.findViewById(ResourceLookup.getIdId(context, "tv_change"));
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
                menu.setVisibility(View.GONE);
            }
        });

        bindContainer = view.findViewById(ResourceLookup.getIdId(context,"fl_bind_account"));
        bindContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
                hide();
            }
        });
        // Switch-account and bind rows are shown only when switching accounts is enabled; otherwise
        // they keep their visibility from the layout.
        if(MFContext.switchAccountEnabled){
            changeView.setVisibility(VISIBLE);
            bindContainer.setVisibility(VISIBLE);
        }
        // The touch listener returns false for every event, so this click listener still receives
        // the tap, and dragging tells it whether the gesture was a drag.
        view.setOnTouchListener(this);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dragging) {
                    int visibility = menu.getVisibility();
                    if (visibility == VISIBLE) {
                        menu.setVisibility(GONE);
                    } else {
                        menu.setVisibility(VISIBLE);
                    }
                }
            }
        });
        // Measuring with unspecified specs gives the view its natural size before it is added to
        // the window.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        setDotVisible(false);
        return view;
    }


    /**
     * Reads the screen size, prepares the window parameters and adds this view to the
     * WindowManager, so it must run before any updateViewLayout call. The window is placed by its
     * top-left corner: x = 0 pins it to the left edge, and a 1920 px screen height puts its top at
     * y = 960.
     */
    private void init(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE keeps key input going to the window behind, and hideNavEnabled adds
        // translucent navigation.
        if (MFContext.hideNavEnabled) {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        layoutParams.x = 0;
        layoutParams.y = screenHeight / 2;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        View view = createView(context);
        addView(view);
        windowManager.addView(this, layoutParams);
        // Created after the window is attached; the auto-hide task and the first-show task share
        // this Timer.
        timer = new Timer();
        // The menu starts hidden; show makes it visible.
        hide();
    }

    private void switchAccount() {
        MF.switchMFAccount(getContext());
    }

    /**
     * Points the logo and its container at the docked edge and moves the 52dp margin between the
     * two menu items. When docked right it goes on the right of changeView, and when docked left
     * on the left of accountView, with 4dp on every other side. Only the left branch resets the
     * logo's margins to zero.
     */
    @SuppressLint("RtlHardcoded")
    private void applyDockSide(boolean onRight) {
        if (onRight) {
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
            logoParams.gravity = Gravity.RIGHT;
            logo.setLayoutParams(logoParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) floatContainer.getLayoutParams();
            containerParams.gravity = Gravity.RIGHT;
            floatContainer.setLayoutParams(containerParams);
            final int margin4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            final int margin52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = margin4;
            accountParams.leftMargin = margin4;
            accountView.setLayoutParams(accountParams);
            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = margin52;
            changeParams.leftMargin = margin4;
            changeView.setLayoutParams(changeParams);
        } else {
            FrameLayout.LayoutParams logoParams = (FrameLayout.LayoutParams) logo.getLayoutParams();
            logoParams.setMargins(0, 0, 0, 0);
            logoParams.gravity = Gravity.LEFT;
            logo.setLayoutParams(logoParams);
            FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) floatContainer.getLayoutParams();
            containerParams.gravity = Gravity.LEFT;
            floatContainer.setLayoutParams(containerParams);
            final int margin4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
            final int margin52 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams accountParams = (LinearLayout.LayoutParams) accountView.getLayoutParams();
            accountParams.rightMargin = margin4;
            accountParams.leftMargin = margin52;
            accountView.setLayoutParams(accountParams);
            LinearLayout.LayoutParams changeParams = (LinearLayout.LayoutParams) changeView.getLayoutParams();
            changeParams.rightMargin = margin4;
            changeParams.leftMargin = margin4;
            changeView.setLayoutParams(changeParams);
        }
    }

    /**
     * Any failure from removeView, such as the view no longer being attached, is printed rather
     * than thrown.
     */
    private void removeFromWindow() {
        try {
            windowManager.removeView(FloatMenuView.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the pending task but leaves hideScheduled unchanged, so an MSG_AUTO_HIDE already
     * queued can still collapse the logo.
     */
    private void cancelAutoHide() {
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
    }


    /**
     * A positive scroll shifts content left. A left-docked logo therefore slides half of
     * edgeMargin past the left edge, and a right-docked one slides the same amount past the right
     * edge.
     */
    private void scrollByHalf() {
        if (atRight) {
            logo.scrollBy(-edgeMargin / 2, 0);
        } else {
            logo.scrollBy(edgeMargin / 2, 0);
        }
    }

    /**
     * Sets the logo's own dot flag and the separate red-dot image together; INVISIBLE keeps the
     * dot's layout space so nearby views do not shift.
     */
    public void setDotVisible(boolean visible) {
        logo.setIsShowDot(visible);
        if (visible) {
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    protected void bindAccount() {
        MF.bindMFAccount(getContext());
    }

    /**
     * Order matters. hide posts MSG_AUTO_HIDE and the window is then detached. Cancelling the task
     * and the timer stops new messages, and removeMessages drops the queued one, so the handler
     * never calls updateViewLayout on a detached view.
     */
    public void destroy() {
        hide();
        removeFromWindow();
        cancelAutoHide();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        try {
            handler.removeMessages(MSG_AUTO_HIDE);
        } catch (final Exception ignore) {
        }
    }

    /**
     * Hides the view and then posts MSG_AUTO_HIDE, which collapses the logo only if an auto-hide
     * was still scheduled. It then cancels the pending task so the timer posts nothing more.
     */
    public void hide() {
        FloatMenuView.this.setVisibility(View.GONE);
        Message msg = handler.obtainMessage();
        msg.what = MSG_AUTO_HIDE;
        handler.sendMessage(msg);
        cancelAutoHide();
    }

    /**
     * Reads the screen size again after rotation. A right-docked window moves to the new width so
     * it stays on the right edge, for example x goes from 1080 to 2340, while a left-docked one
     * keeps its position. Other orientations keep x and y.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        int x = layoutParams.x;
        int y = layoutParams.y;
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if (atRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if (atRight) {
                    layoutParams.x = screenWidth;
                    layoutParams.y = y;
                } else {
                    layoutParams.x = x;
                    layoutParams.y = y;
                }
                break;
        }
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch stops the pending auto-hide, and a new one is scheduled on release.
        cancelAutoHide();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press shows the whole logo at full opacity and clears the drag flag for this
                // gesture.
                touchDownX = event.getX();
                touchDownY = event.getY();
                scrollToStart();
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(this, layoutParams);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // A move counts as a drag only when both axes change by more than 3 px from the
                // press point, so a purely horizontal slide leaves the window where it is.
                if (Math.abs(touchDownX - x) > 3.f && Math.abs(touchDownY - y) > 3.f) {
                    dragging = true;
                    // Window origin is the raw finger point minus the press offset inside the
                    // view: raw x 500 with offset 40 puts x at 460.
                    layoutParams.x = (int) (rawX - touchDownX);
                    layoutParams.y = (int) (rawY - touchDownY);
                    windowManager.updateViewLayout(this, layoutParams);
                    menu.setVisibility(GONE);
                    return false;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer edge. With a 1080 px width, x = 600 is at least 540 and
                // docks right with x = 1080, while x = 300 docks left with x = 0; the logo is told
                // which side to draw its dot on.
                if (layoutParams.x >= (screenWidth / 2)) {
                    layoutParams.x = screenWidth;
                    atRight = true;
                    logo.showDotLeft();
                } else if (layoutParams.x < (screenWidth / 2)) {
                    atRight = false;
                    layoutParams.x = 0;
                    logo.showDotRight();
                }
                applyDockSide(atRight);
                scheduleAutoHide();
                windowManager.updateViewLayout(this, layoutParams);
                // Cleared so the next gesture starts from its own press coordinates.
                touchDownX = touchDownY = 0;
                break;
        }
        return false;
    }

    /**
     * Reports this view's visibility only, not the menu's or the window's opacity.
     */
    public boolean isShowing() {
        return FloatMenuView.this.getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the customer page in MFActivity when customerUrl is non-empty, and otherwise shows
     * warnText. A csCtrl of "0" sends V = 102 with app id, token and device type. Any other value
     * sends V = 1021 with app name, server name, country as role, uid and username, each text
     * value URL-encoded as UTF-8.
     */
    protected void openFeedback() {
        if (!RemoteRequestUrl.customerUrl().equals("")) {
            String token = PreferenceHelper.getInstance(context).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            if ("0".equals(SdkState.csCtrl)) {
                intent.putExtra("V", 102);
                intent.putExtra(
                        "R",
                        RemoteRequestUrl.customerUrl() + "?app_id="
                                + MFContext.appId
                                + "&token="
                                + token
                                + "&device_type=0"
                );
            } else {
                intent.putExtra("V", 1021);
                try {
                    intent.putExtra("R",
                            RemoteRequestUrl.customerUrl()
                                    + "?app_id=" + MFContext.appId
                                    + "&app_name=" + URLEncoder.encode(AppInfoUtils.getAppName(getContext()), "UTF-8")
                                    + "&sname=" + URLEncoder.encode(MFContext.serverName, "UTF-8")
                                    + "&role=" + URLEncoder.encode(MFContext.country, "UTF-8")
                                    + "&uid=" + MFContext.uuid
                                    + "&username=" + URLEncoder.encode(MFContext.username, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // SINGLE_TOP reuses MFActivity if it is already on top; when FloatViewService builds
            // this view, its context also adds NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), warnText, Toast.LENGTH_SHORT).show();
        }
    }

    public void setBindVisible(boolean visible){
        // Does nothing before createView has set bindContainer.
        if(bindContainer == null){
            return;
        }
        if(visible){
            bindContainer.setVisibility(VISIBLE);
        }else {
            bindContainer.setVisibility(GONE);
        }
    }

    protected void openFs() {
        // Hands FB_Page to whatever app handles ACTION_VIEW for that URI; an empty value shows
        // warnText instead.
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteRequestUrl.FB_Page));
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), warnText, Toast.LENGTH_SHORT).show();
        }
    }

    protected void openUserCenter() {

        // Opens User_Center in MFActivity with V = 102 and the stored token, device type and app
        // id as query parameters; an empty value shows warnText.
        if (!RemoteRequestUrl.User_Center.equals("")) {
            String token = PreferenceHelper.getInstance(getContext()).getString("token");
            Intent intent = new Intent(getContext(), MFActivity.class);
            intent.putExtra("V", 102);
            intent.putExtra(
                    "R",
                    RemoteRequestUrl.User_Center + "?token="
                            + token
                            + "&device_type=0&app_id="
                            + MF.mfContext.appId
            );
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), warnText, Toast.LENGTH_SHORT).show();
        }
    }

    public void show() {
        // Acts only when the view is not already visible. The first display also sets full
        // opacity, starts the auto-hide so the logo collapses about 6 s later, and schedules
        // MSG_ENABLE_CLICK after 3 s. Later calls only make the view visible.
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
            if (firstShow) {
                layoutParams.alpha = 1f;
                windowManager.updateViewLayout(this, layoutParams);
                scheduleAutoHide();
                firstShow = false;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(MSG_ENABLE_CLICK);
                    }
                }, 3000);
            }
        }
    }
}
