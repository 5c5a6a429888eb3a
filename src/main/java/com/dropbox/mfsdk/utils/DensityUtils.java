package com.dropbox.mfsdk.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp times the display density, rounded: 48 dp at density 3 is 144 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
