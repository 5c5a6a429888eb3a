package com.dropbox.mfsdk.utils;

import java.util.Locale;

public class DateUtils {

    /**
     * How long a pending order blocks a new purchase of the same sku: one day.
     */
    private static final long ORDER_EXPIRY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * True when an order created at createTimeMillis (epoch ms) is older than one day.
     */
    public static boolean isExpired(long createTimeMillis) {
        return System.currentTimeMillis() - createTimeMillis > ORDER_EXPIRY_MILLIS;
    }

    /**
     * Whole seconds as "mm:ss" (90 is "01:30"), or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
