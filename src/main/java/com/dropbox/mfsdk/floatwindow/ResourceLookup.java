/*
 * Looks up resource IDs by name in the context's package for drawables, view IDs and layouts,
 * where getIdentifier returns 0 when no resource of that name and type exists.
 */
package com.dropbox.mfsdk.floatwindow;

import android.content.Context;

public class ResourceLookup {

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
