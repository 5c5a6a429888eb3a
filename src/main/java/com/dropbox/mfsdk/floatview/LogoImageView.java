/*
 * Image view that draws a red dot of radius 15 pixels in the top corner on the side chosen by
 * showDotRight or showDotLeft, unless setIsShowDot(false) has hidden it. Each setter calls
 * invalidate, so the dot redraws at once.
 */
package com.dropbox.mfsdk.floatview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * 悬浮框 logo 样式修改，绘制红色点
 */
public class LogoImageView extends AppCompatImageView {

    private Paint paint = new Paint();
    private int viewHeight = 0;
    private int viewWidth = 0;

    private boolean dotOnRight = true; // 默认红点在右边
    private boolean dotVisible = true;

    public LogoImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // 红点显示于右方
    public void showDotRight(){
        dotOnRight = true;
        invalidate();
    }

    // 红点显示于左方
    public void showDotLeft(){
        dotOnRight = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!dotVisible){
            return;
        }

        // The size is read on the first draw that sees a zero cached height and reused afterwards.
        if(viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        if(dotOnRight) {
            paint.setColor(Color.RED);
            // The centre is 30 pixels in from the top and right edges; for example, a
            // 144-pixel-wide view draws it at (114, 30).
            canvas.drawCircle(viewWidth - 30, 30, 15, paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawCircle(30, 30, 15, paint);
        }
    }

    public void setIsShowDot(boolean isShowDot){
        dotVisible = isShowDot;
        invalidate();
    }
}
