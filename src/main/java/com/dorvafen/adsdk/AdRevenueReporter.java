/*
 * Turns each ironSource impression into Firebase Analytics events. reportAdRevenue first checks
 * that a FirebaseApp exists and that the impression and both of its revenue figures are present.
 * It then logs an ad_impression event carrying the impression's revenue in USD. When the app's
 * manifest meta-data holds high_revenue_threshold, it also adds the revenue to a running sum kept
 * as a string in private SharedPreferences. Once that sum reaches the threshold, it logs the sum
 * as Total_Ads_Revenue_001 and resets the stored sum to 0.0.
 */
package com.dorvafen.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

public class AdRevenueReporter {

    /**
     * Default used only until the manifest value is read; each call that finds the meta-data
     * overwrites it, and the static field keeps the last parsed value across calls.
     */
    private static double highRevenueThreshold = 0.01;

    /**
     * Reads a string from the application's manifest meta-data bundle; Bundle.getString gives null
     * when the key is absent, and the method falls back to an empty string when the package lookup
     * throws.
     */
    private static String getMetaDataString(Activity activity, String key) {
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            return bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AdRevenueEvent", e.toString(), e);
        }
        return "";
    }

    public static void reportAdRevenue(Context context, ImpressionData impressionData) {

        List<FirebaseApp> list = FirebaseApp.getApps(context);
        // Without an initialized FirebaseApp no event can be logged, so the call returns before
        // touching analytics.
        if (list.isEmpty()) {
            Log.e("AdRevenueEvent", "Firebase must initialize first.");
            return;
        }

        if (impressionData == null) {
            Log.e("AdRevenueEvent", "impressionData ====> null");
            return;
        }

        // Both revenue figures must be non-null; otherwise the impression is dropped with only a
        // log line.
        if (impressionData.getRevenue() == null || impressionData.getLifetimeRevenue() == null) {
            Log.e("AdRevenueEvent", "Revenue ====> null");
            return;
        }



        Bundle ad_params = new Bundle();
        ad_params.putString("ad_platform", "ironSource");
        ad_params.putString("ad_source", impressionData.getAdNetwork());
        ad_params.putString("ad_format", impressionData.getAdUnit());
        ad_params.putString("ad_unit_name", impressionData.getAdUnit());
        ad_params.putDouble("value", impressionData.getRevenue());
        ad_params.putString("precisionType", impressionData.getPrecision());
        ad_params.putString("currency", "USD");

        FirebaseAnalytics firebase_analytics = FirebaseAnalytics.getInstance(context);
        firebase_analytics.logEvent("ad_impression", ad_params);

        // The cast requires context to be an Activity; AdsManager passes the activity given to
        // initSdk.
        Activity activity = (Activity) context;
        String highRevenueValue = getMetaDataString(activity, "high_revenue_threshold");

        // A null result means the meta-data key is absent, so the running sum is neither read nor
        // updated.
        if(!Objects.equals(highRevenueValue, null)) {

            highRevenueThreshold = Double.parseDouble(getMetaDataString(activity, "high_revenue_threshold"));

            Log.d("AdRevenueEvent", "HighRevenueThreshold:" + highRevenueThreshold);

            SharedPreferences sharedPref = context.getSharedPreferences("ad_impression", Context.MODE_PRIVATE);

            // BigDecimal holds the stored sum so the addition avoids binary rounding drift; "0.0"
            // is the starting value when no sum has been saved.
            BigDecimal troasCache = new BigDecimal(sharedPref.getString("TaichiTroasCache", "0.0"));

            BigDecimal taichi_revenue = BigDecimal.valueOf(impressionData.getRevenue());
            BigDecimal sum = taichi_revenue.add(troasCache);

            double totalRevenue = sum.doubleValue();
            // With threshold 0.01 and stored sum 0.004, revenue 0.003 gives 0.007, which is saved;
            // a later 0.005 gives 0.012, which is logged and the store reset to 0.0.
            if (totalRevenue >= highRevenueThreshold) {

                Bundle tsp = new Bundle();

                tsp.putDouble("value", totalRevenue);
                tsp.putString("currency", "USD");

                firebase_analytics.logEvent("Total_Ads_Revenue_001", tsp);
                sharedPref.edit().putString("TaichiTroasCache", "0.0").apply();

            } else {

                sharedPref.edit().putString("TaichiTroasCache", String.valueOf(totalRevenue)).apply();

            }
        }
    }
}
