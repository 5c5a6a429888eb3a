package com.dropbox.mfsdk.utils;

import android.content.Context;

/**
 * Remembers the last account and password saved, in PreferenceHelper.
 */
public class AccountStore {

    private static final String KEY_ACCOUNT = "mf_saved_account";
    private static final String KEY_PASSWORD = "mf_saved_password";

    public static void saveAccount(Context context, String account, String password) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        helper.putString(KEY_ACCOUNT, account);
        helper.putString(KEY_PASSWORD, password);
    }

    /**
     * {account, password} of the last saved account, or null when none was saved.
     */
    public static String[] getSavedAccount(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        String account = helper.getString(KEY_ACCOUNT);
        String password = helper.getString(KEY_PASSWORD);
        if (account == null || password == null) {
            return null;
        }
        return new String[]{account, password};
    }
}
