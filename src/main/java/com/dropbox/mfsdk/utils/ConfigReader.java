package com.dropbox.mfsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.List;
import java.util.UUID;

/**
 * Reads device and manifest facts: the Android id, meta-data values and installed packages.
 */
public class ConfigReader {

    /**
     * Settings.Secure.ANDROID_ID. Where the device has none, an id made once and kept in the SDK's
     * preferences, so the device keeps the same dv_id.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            PreferenceHelper helper = PreferenceHelper.getInstance(context);
            id = helper.getString("dv_id");
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                helper.putString("dv_id", id);
            }
        }
        return id;
    }

    /**
     * The application's manifest meta-data value for key as a string, or null when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True when at least one package of the list is installed. A null list counts as empty.
     */
    public static boolean isAnyAppInstalled(Context context, List<String> packages) {
        if (packages == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String name : packages) {
            if (name == null || name.isEmpty()) {
                continue;
            }
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
