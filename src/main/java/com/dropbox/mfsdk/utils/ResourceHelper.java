package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks strings and drawables up by resource name in the context's own package.
 */
public class ResourceHelper {

    /**
     * The string resource with that name, or "" when there is none.
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getResources().getString(id);
    }

    /**
     * The drawable resource with that name, or null when there is none.
     */
    public static Drawable getDrawable(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : context.getResources().getDrawable(id, context.getTheme());
    }
}
