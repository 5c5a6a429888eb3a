/*
 * A menu of entries shown beside the floating logo, which DraggableFrameLayout opens with showAt
 * and closes with hide. bindViews wires each entry once inflation is done. Three entries open
 * links: MFActivity or a view intent with URLs built from RemoteRequestUrl, MFContext and the
 * stored "token" preference, or a warning toast when the base URL is empty. Two entries call
 * MF.switchMFAccount and MF.bindMFAccount, then close the menu. On attach and whenever bind
 * visibility changes, the menu measures itself and sets its layout width to the natural width plus
 * 52dp; showAt uses that width.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.base.MFContext;
import com.dropbox.mfsdk.entry.SdkState;
import com.dropbox.mfsdk.floatwindow.ResourceLookup;
import com.dropbox.mfsdk.request.RemoteRequestUrl;
import com.dropbox.mfsdk.utils.AppInfoUtils;
import com.dropbox.mfsdk.utils.DensityUtils;
import com.dropbox.mfsdk.utils.PreferenceHelper;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.view.MFActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 提供客服/账号管理等功能的view容器
 */
public class MenuView extends LinearLayout {

    private Context mContext;
    private TextView accountText;
    private TextView fsText;
    private TextView changeText;
    private FrameLayout feedbackLayout;
    private FrameLayout bindAccountLayout;
    private ImageView feedbackRedDot;

    /**
     * Last side chosen by showAt; it keeps its old value when x is exactly half the window width.
     */
    private boolean rightSide = false;
    private String warnNotice = "";
    /**
     * The inflated positions count as the right-side arrangement. The first left-side showAt
     * shifts the entries 42dp right, and a later right-side showAt moves them back.
     */
    boolean arrangedForRight = true;

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Starts hidden until showAt makes it visible.
        setVisibility(View.INVISIBLE);
        mContext = context;
        // 链接为空时的提示文本
        warnNotice = ResourceHelper.getString(context, "warn_notice");
    }

    // 绑定各种面板上的事件
    private void bindViews(Context context) {

        // Ids are resolved by name at run time, so each named id must exist in the inflated layout
        // for the listener setup below to work.
        feedbackRedDot = findViewById(ResourceLookup.getIdId(context, "feedback_red_message"));

        accountText = findViewById(ResourceLookup.getIdId(context, "tv_account"));
        accountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserCenter();
            }
        });

        fsText = findViewById(ResourceLookup.getIdId(context, "tv_fs"));
        fsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebook();
            }
        });

        feedbackLayout = findViewById(ResourceLookup.getIdId(context, "tv_feedback"));
        feedbackLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
                // The dot is cleared before the report, so reportFeedbackRead always passes false
                // to FloatViewManager.showDot.
                feedbackRedDot.setVisibility(INVISIBLE);
                reportFeedbackRead();
            }
        });

        changeText = findViewById(ResourceLookup.getIdId(context, "tv_change"));
        changeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
                hide();
            }
        });

        bindAccountLayout = findViewById(ResourceLookup.getIdId(context, "fl_bind_account"));
        bindAccountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindAccount();
            }
        });

        // The switch and bind entries keep their inflated visibility unless switching is enabled;
        // bind is then shown only for the "Visitor" login type.
        if (MFContext.switchAccountEnabled) {
            changeText.setVisibility(VISIBLE);
            String loginType = MFContext.loginType;
            if (loginType != null && loginType.equals("Visitor")) {
                bindAccountLayout.setVisibility(VISIBLE);
            }
        }
    }

    private void slideTo(boolean right) {
        // A call for the side already arranged does nothing, so repeated showAt calls on one side
        // never shift the entries twice.
        if (arrangedForRight == right) {
            return;
        }

        arrangedForRight = right;
        // 42dp in pixels, for example 126 at density 3, added to or taken from each entry's
        // current x.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, mContext.getResources().getDisplayMetrics());
        if (right) {
            accountText.setX(accountText.getX() - px);
            feedbackLayout.setX(feedbackLayout.getX() - px);
            fsText.setX(fsText.getX() - px);
            bindAccountLayout.setX(bindAccountLayout.getX() - px);
            changeText.setX(changeText.getX() - px);
        } else {
            accountText.setX(accountText.getX() + px);
            feedbackLayout.setX(feedbackLayout.getX() + px);
            fsText.setX(fsText.getX() + px);
            bindAccountLayout.setX(bindAccountLayout.getX() + px);
            changeText.setX(changeText.getX() + px);
        }
    }

    // 点击了反馈
    private void reportFeedbackRead() {
        FloatViewManager.getInstance().showDot(feedbackRedDot.getVisibility() == VISIBLE);
    }

    // 绑定账号
    protected void bindAccount() {
        MF.bindMFAccount(getContext());
        hide();
    }

    // 隐藏
    public void hide() {
        setVisibility(View.GONE);
    }

    // 切换账号
    protected void switchAccount() {
        MF.switchMFAccount(getContext());
        hide();
    }

    // 反馈
    protected void openFeedback() {
        if (!RemoteRequestUrl.customerUrl().equals("")) {

            // The stored token is used only by the "0" branch below.
            String token = PreferenceHelper.getInstance(mContext).getString("token");

            Intent intent = new Intent(getContext(), MFActivity.class);

            // 按 csCtrl 选择客服页面及其参数
            if ("0".equals(SdkState.csCtrl)) {
                intent.putExtra("V", 102);
                String customerUrl = RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appId + "&token=" + token + "&device_type=0";
                intent.putExtra("R", customerUrl);
            } else {
                intent.putExtra("V", 1021);
                try {
                    String customerUrl = RemoteRequestUrl.customerUrl() + "?app_id=" + MFContext.appId
                            + "&app_name=" + URLEncoder.encode(AppInfoUtils.getAppName(getContext()), "UTF-8")
                            + "&sname=" + URLEncoder.encode(MFContext.serverName, "UTF-8")
                            + "&role=" + URLEncoder.encode(MFContext.country, "UTF-8")
                            + "&uid=" + MFContext.uuid
                            + "&username=" + URLEncoder.encode(MFContext.username, "UTF-8");
                    intent.putExtra("R", customerUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // SINGLE_TOP reuses an MFActivity already on top of the stack instead of stacking
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);

            hide();

        } else {
            Toast.makeText(getContext(), warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    // FB粉丝页
    protected void openFacebook() {
        if (!RemoteRequestUrl.FB_Page.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteRequestUrl.FB_Page));
            getContext().startActivity(intent);
            hide();
        } else {
            Toast.makeText(getContext(), warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    // 用户中心
    protected void openUserCenter() {
        if (!RemoteRequestUrl.User_Center.equals("")) {

            String token = PreferenceHelper.getInstance(mContext).getString("token");

            Intent intent = new Intent(getContext(), MFActivity.class);

            intent.putExtra("V", 102);

            // For example, base U, token T and app id 5 give U?token=T&dv_type=0&app_id=5; the
            // token is appended without encoding.
            String userCenterUrl = RemoteRequestUrl.User_Center + "?token=" + token + "&dv_type=0&app_id=" + MFContext.appId;
            intent.putExtra("R", userCenterUrl);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().startActivity(intent);

            hide();

        } else {
            Toast.makeText(getContext(), warnNotice, Toast.LENGTH_SHORT).show();
        }
    }

    // 显示在悬浮球位置
    public void showAt(int x, int y, int windowWidth) {
        setVisibility(View.VISIBLE);

        // In the right half, left is x minus the menu width plus 48dp; for example, x 936, width
        // 600 and 48dp as 144 px give left 480.
        int left = x;
        if (x > windowWidth / 2) {
            left = x - getWidth() + DensityUtils.dp2px(getContext(), 48);
        }

        // The menu is placed directly because DraggableFrameLayout skips layout after the logo
        // moves. The width comes from the layout params set in onAttachedToWindow, and the height
        // from the last layout.
        layout(left, y, left + getLayoutParams().width, y + getHeight());
        if (x > windowWidth / 2) {
            rightSide = true;
        } else if (x < windowWidth / 2) {
            rightSide = false;
        }
        slideTo(rightSide);

        invalidate();
    }

    /**
     * 设置用户是否有新反馈消息
     *
     * @param visible 是否可见
     */
    public void setRedDotVisible(boolean visible) {
        if (visible) {
            feedbackRedDot.setVisibility(VISIBLE);
        } else {
            feedbackRedDot.setVisibility(INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 计算子View的宽高
        this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 设置FrameLayout面板宽度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = this.getMeasuredWidth() + DensityUtils.dp2px(getContext(), 52);
        this.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews(mContext);
    }

    public void setBindVisible(boolean visible) {

        // Returns early if this is called before onFinishInflate has bound the views.
        if (bindAccountLayout == null) {
            return;
        }

        if (visible) {
            bindAccountLayout.setVisibility(VISIBLE);
        } else {
            bindAccountLayout.setVisibility(GONE);
        }

        // 计算子View的宽高
        this.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // 设置FrameLayout面板宽度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = this.getMeasuredWidth() + DensityUtils.dp2px(getContext(), 52);
        this.setLayoutParams(layoutParams);
    }
}
