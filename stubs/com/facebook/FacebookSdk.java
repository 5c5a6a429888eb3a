// Stand-in for the Facebook SDK (com.facebook): SDK switches. The stand-in always logs app events, so
// these switches change nothing.
package com.facebook;

public class FacebookSdk {
    public static void setIsDebugEnabled(boolean enabled) {
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
