// Stand-in for Firebase (com.google.firebase.analytics): each event is logged (android.util.Log, tag
// "FirebaseAnalytics") with its parameters and kept in a list a test can read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String VALUE = "value";
    }

    private static final String TAG = "FirebaseAnalytics";
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<String> logged = new ArrayList<>();
    private static final Map<String, Bundle> lastParams = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    /** Test hook: names of the events logged so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (logged) {
            return new ArrayList<>(logged);
        }
    }

    /** Test hook: a copy of the parameters of the latest event with this name (null if none or none given). */
    public static Bundle getLastParams(String eventName) {
        synchronized (logged) {
            Bundle b = lastParams.get(eventName);
            return b == null ? null : new Bundle(b);
        }
    }

    /** Test hook: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        synchronized (logged) {
            logged.clear();
            lastParams.clear();
        }
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder values = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) values.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, "event " + name + values);
        synchronized (logged) {
            logged.add(name);
            if (params != null) lastParams.put(name, new Bundle(params));
            else lastParams.remove(name);
        }
    }
}
