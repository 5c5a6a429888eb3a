// Stand-in for Cocos2d-x (org.cocos2dx.lib): the Java-to-script bridge. There is no script engine here:
// the script text the game would run is logged under tag "Cocos2dxJsBridge" and printed.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJsBridge";

    public static void evalString(String value) {
        Log.i(TAG, String.valueOf(value));
        System.out.println(TAG + ": " + value);
    }
}
