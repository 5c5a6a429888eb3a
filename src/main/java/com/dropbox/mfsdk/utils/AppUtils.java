package com.dropbox.mfsdk.utils;

import android.app.Application;

/**
 * Keeps the host Application for the rest of the process.
 */
public class AppUtils {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
