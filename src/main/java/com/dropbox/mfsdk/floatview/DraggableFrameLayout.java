/*
 * Hosts a floating logo and its pop-up menu, both found by id after inflation. ViewDragHelper
 * moves children on drag. On release the logo snaps to the nearer window edge at the height where
 * it was dropped, and a repeating handler message later hides the menu and slides the logo half
 * off that edge. Tapping the logo toggles the menu at the logo's position and brings the logo
 * fully back on screen. posX and posY hold the snapped position and are shared by the drag
 * callback, the click listener and the timer.
 */
package com.dropbox.mfsdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.enums.BrandType;
import com.dropbox.mfsdk.floatwindow.ResourceLookup;
import com.dropbox.mfsdk.utils.DensityUtils;

/**
 * 可作悬浮窗拖动和点击的view，点击子view以外的区域能穿透到下方
 */
public class DraggableFrameLayout extends FrameLayout {

    private LogoImageView logoView;
    protected MenuView menuView;

    private ViewDragHelper dragHelper;

    /**
     * Stays -1 until the first release or logo click; onLayout and the click listener treat -1 as
     * "logo not yet placed".
     */
    private int posX = -1;
    /**
     * Replaced in the constructor by half the visible window height, so the -1 start value never
     * survives construction.
     */
    private int posY = -1;
    private int[] releaseVelocity = new int[2];
    /**
     * Logo edge length in pixels, converted from 48dp in the constructor; the snap and dock
     * arithmetic treats the logo as a square of this size.
     */
    private int logoSize = 0;
    /**
     * Cleared while a child is being dragged and by hide(), so timer ticks leave the logo alone;
     * release, click and show() set it again.
     */
    private boolean autoSlide = true;

    /**
     * Timer 11001 fires every 10 s, the first time 20 s after construction. It hides the menu and
     * slides the logo half off the nearest edge; for example, logoSize 144 docks at left -72. It
     * reposts itself even when autoSlide is false, until the layout leaves its window.
     */
    final Handler autoHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 11001) {
                if (autoSlide) {
                    menuView.hide();
                    if(posX < getWindowWidth(getContext()) / 2){
                        dragHelper.smoothSlideViewTo(logoView, -logoSize / 2, posY);
                    }else{
                        dragHelper.smoothSlideViewTo(logoView, getWindowWidth(getContext()) - logoSize / 2, posY);
                    }
                    invalidate();
                }
                autoHandler.sendEmptyMessageDelayed(11001,10000);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The context must be an Activity, because of the cast on the next line; any other type throws
     * ClassCastException.
     */
    public static int getWindowHeight(Context context) {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Every left or right decision in this class compares against half of this visible-frame
     * width, not the layout's own width.
     */
    public static int getWindowWidth(Context context) {
        Rect rect = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.width();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A positive range lets ViewDragHelper start a drag along that axis once the touch
                // passes the touch slop.
                return getMeasuredWidth() - child.getMeasuredWidth();
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return getMeasuredHeight() - child.getMeasuredHeight();
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);

                // Only the logo snaps to an edge; any other captured child, such as the menu,
                // stays where it was dropped.
                if (releasedChild.getId() == logoView.getId()) {
                    releaseVelocity[0] = (int) xvel;
                    releaseVelocity[1] = (int) yvel;

                    int w = logoSize;
                    int h = logoSize;

                    int finalLeft = releasedChild.getLeft();
                    int finalTop = releasedChild.getTop();

                    // First the drop point is clamped into the layout: top -20 becomes 0, and in a
                    // 1000-pixel-tall layout with logoSize 144, top 900 becomes 856.
                    posY = finalTop < 0 ? 0 : finalTop;
                    posX = finalLeft < 0 ? 0 : finalLeft;

                    if (posY + h > getHeight()) {
                        posY = getHeight() - h;
                    }
                    if (posX + w > getWidth()) {
                        posX = getWidth() - w;
                    }

                    // The side is chosen from the raw left edge, and posX is then overwritten, so
                    // only the posY clamp survives. For example, with a window width of 1080 and a
                    // logo of 144, a drop at left 600 snaps to 936, and the dot moves to the inner
                    // left corner.
                    if (finalLeft < getWindowWidth(getContext()) / 2) {
                        posX = 0;
                        logoView.showDotRight();
                    } else {
                        logoView.showDotLeft();
                        posX = getWindowWidth(getContext()) - w;
                    }

                    // settleCapturedViewAt only starts the animation; computeScroll advances it
                    // frame by frame after invalidate requests the first frame.
                    dragHelper.settleCapturedViewAt(posX, posY);
                    invalidate();
                    autoSlide = true;
                }
            }

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child can be captured. Every grab hides the menu and pauses auto docking
                // until the logo is released.
                menuView.hide();
                autoSlide = false;
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Positions are not clamped, so a child can be dragged past the edges; the logo is
                // pulled back in on release.
                return left;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return top;
            }

        });
    }

    /**
     * INVISIBLE keeps the logo's space in the layout. show() restores only the logo and autoSlide,
     * and leaves the menu hidden.
     */
    public void hide() {
        autoSlide = false;
        menuView.hide();
        logoView.setVisibility(View.INVISIBLE);
        invalidate();
    }

    protected boolean isLogoVisible() {
        return logoView.getVisibility() == VISIBLE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        menuView = findViewById(ResourceLookup.getIdId(getContext(), "ll_menu"));
        logoView = findViewById(ResourceLookup.getIdId(getContext(), "logo"));
        // Any theme other than lky, hms or emt gets the default logo.
        if (SdkState.theme.equals(BrandType.lky.string())) {
            logoView.setImageResource(ResourceLookup.getDrawableId(getContext(), "bz_logo"));
        } else if (SdkState.theme.equals(BrandType.hms.string()) || SdkState.theme.equals(BrandType.emt.string())) {
            logoView.setImageResource(ResourceLookup.getDrawableId(getContext(), "mf_logo_user"));
        } else {
            logoView.setImageResource(ResourceLookup.getDrawableId(getContext(), "mf_logo"));
        }
        logoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending dock so it cannot fire during the toggle; the message is
                // posted again at the end, which restarts the 10 s countdown.
                autoHandler.removeMessages(11001);
                // Before any drag, posX 0 makes the menu open as if the logo were on the left
                // side.
                if(posX == -1){
                    posX = 0;
                }
                if (menuView.getVisibility() == VISIBLE) {
                    menuView.hide();
                } else {
                    menuView.showAt(posX, posY, getWindowWidth(getContext()));
                }
                // Undocks the logo onto the same side, at x 0 or at window width minus logoSize,
                // so it is fully visible again.
                if(posX < getWindowWidth(getContext()) / 2){
                    dragHelper.smoothSlideViewTo(logoView, 0, posY);
                }else{
                    dragHelper.smoothSlideViewTo(logoView, getWindowWidth(getContext()) - logoSize, posY);
                }
                invalidate();
                autoSlide = true;
                autoHandler.sendEmptyMessageDelayed(11001,10000);
            }
        });
    }

    /**
     * Hit-tests each child's current bounds from getX/getY, which follow the drag offsets. An
     * invisible child under the touch does not end the loop, so a visible child behind it can
     * still match.
     */
    private boolean isTouchOnChild(MotionEvent ev) {
        Rect rect = new Rect();
        boolean toChild = false;


        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rect.set((int) child.getX(), (int)child.getY(), (int) child.getX() + child.getWidth(), (int) child.getY() + child.getHeight());
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                if (child.getVisibility() == VISIBLE) {
                    toChild = true;
                    break;
                }
            }
        }

        return toChild;
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        logoSize = DensityUtils.dp2px(context, 48);
        // The logo starts at mid height of the visible window.
        posY = getWindowHeight(context) / 2;

        initDragHelper();
        // Posted from the constructor, so the timer runs before the view is attached; only
        // onDetachedFromWindow stops it without posting it again.
        autoHandler.sendEmptyMessageDelayed(11001,20000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the self-reposting message would keep the handler queue, and this view
        // with it, alive after the window is gone.
        autoHandler.removeMessages(11001);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Once the logo has been placed, layout passes are skipped so they cannot reset the logo
        // and menu to their inflated positions; the drag helper and MenuView.showAt position them
        // directly.
        if (posX == -1){
            super.onLayout(changed,left, top, right, bottom);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ViewDragHelper decides when a touch becomes a drag; until then, children such as the
        // logo still receive the events and their clicks.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the drag helper, but true is returned only for touches on a
        // visible child, so taps on empty areas pass through to views below.
        dragHelper.processTouchEvent(event);
        if (isTouchOnChild(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Advances the settle or smooth-slide animation by one frame and requests another frame
        // until it finishes.
        if (dragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    public void show() {
        logoView.setVisibility(VISIBLE);
        autoSlide = true;
        invalidate();
    }

    /**
     * 设置 悬浮球logo 和 客户服务 是否显示小红点
     * @param isShowAccountManagerDot   悬浮球logo的小红点
     * @param isShowServiceDot          客服的小红点
     */
    public void setDotState(boolean isShowAccountManagerDot, boolean isShowServiceDot){
        // The null checks allow this to be called before onFinishInflate has found the children.
        if(logoView != null){
            logoView.setIsShowDot(isShowAccountManagerDot);
        }
        if(menuView != null){
            menuView.setRedDotVisible(isShowServiceDot);
        }
    }

    /**
     * 设置 悬浮球logo 是否显示小红点
     */
    public void setShowDot(boolean isShowDot){
        logoView.setIsShowDot(isShowDot);
    }

    /**
     * 设置绑定账号按钮是否可见
     */
    public void setBindVisible(boolean visible){
        if(menuView != null) {
            menuView.setBindVisible(visible);
        }
    }
}
