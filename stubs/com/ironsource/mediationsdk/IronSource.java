// Stand-in for ironSource (com.ironsource.mediationsdk): rewarded video. There is no ad network here: showing
// fails with no fill (onAdShowFailed) unless a test's own call (makeTestAdAvailable) made an ad available;
// showing that ad runs onAdOpened, the impression listeners (with its revenue), onAdRewarded and
// onAdClosed. Callbacks on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, OFFERWALL }

    private static final String TAG = "IronSource";
    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static final Deque<Double> availableAds = new ArrayDeque<>();
    private static volatile LevelPlayRewardedVideoListener rewardedListener;
    private static volatile boolean rewardedInitialized;
    private static double lifetimeRevenue;

    /** Test hook: one rewarded ad becomes available; showing it earns this revenue (USD). */
    public static void makeTestAdAvailable(double revenue) {
        synchronized (IronSource.class) {
            availableAds.add(revenue);
        }
        post(() -> {
            LevelPlayRewardedVideoListener l = rewardedListener;
            if (l != null) l.onAdAvailable(new AdInfo());
        });
    }

    /** Test hook: no ads available, no listeners, no revenue so far, not initialised. */
    public static synchronized void resetTestState() {
        availableAds.clear();
        impressionListeners.clear();
        rewardedListener = null;
        rewardedInitialized = false;
        lifetimeRevenue = 0;
    }

    /**
     * The app key is ignored and init never fails here; the stub keeps only whether REWARDED_VIDEO
     * is among the units.
     */
    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        if (Arrays.asList(adUnits).contains(AD_UNIT.REWARDED_VIDEO)) rewardedInitialized = true;
        Log.i(TAG, "init " + Arrays.toString(adUnits));
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionListeners.add(listener);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    /**
     * Empty in this stub, like onResume below; the real calls report the activity's lifecycle to
     * the SDK.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static void showRewardedVideo() {
        final LevelPlayRewardedVideoListener l = rewardedListener;
        if (l == null) return;
        final Double revenue;
        final ImpressionData impression;
        synchronized (IronSource.class) {
            revenue = rewardedInitialized ? availableAds.poll() : null;
            if (revenue != null) lifetimeRevenue += revenue;
            impression = revenue == null ? null
                    : new ImpressionData("rewarded_video", "ironSource", revenue, lifetimeRevenue, "BID");
        }
        post(() -> {
            AdInfo info = new AdInfo();
            if (impression == null) {
                l.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), info);
                return;
            }
            l.onAdOpened(info);
            for (ImpressionDataListener il : impressionListeners) il.onImpressionSuccess(impression);
            l.onAdRewarded(new Placement(), info);
            l.onAdClosed(info);
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
