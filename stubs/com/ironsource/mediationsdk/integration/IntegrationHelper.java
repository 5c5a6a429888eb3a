// Stand-in for ironSource (com.ironsource.mediationsdk.integration): the integration check; the stand-in has no
// network adapters to check, and logs that.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "stand-in ironSource: no network adapters to validate");
    }
}
