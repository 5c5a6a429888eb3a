// Stand-in for NoHttp (com.yanzhenjie.nohttp): its logger.
package com.yanzhenjie.nohttp;

import android.util.Log;

/**
 * Logs only at debug level, unlike NoHttp's logger.
 */
public class Logger {
    private static volatile boolean debug;
    private static volatile String tag = "NoHttp";

    public static void setDebug(boolean isDebug) { debug = isDebug; }

    public static void setTag(String t) { tag = t; }

    public static void d(String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }
}
