/*
 * Static facade over ironSource mediation and the Tapjoy offerwall. initSdk starts ironSource,
 * connects Tapjoy when the offerwall unit is requested, creates the shared retry timer and sends
 * every ironSource impression to AdRevenueReporter. A successful Tapjoy connect, reported through
 * TapjoyConnectCallback, calls onTapjoyConnected, which requests offerwall content. Failed
 * connects and failed offerwall requests are both retried on the single retryTimer, after 10 and
 * 30 seconds respectively. The remaining methods forward activity lifecycle and rewarded-video
 * calls to the two SDKs.
 */
package com.dorvafen.adsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class AdsManager {

    /**
     * One Timer thread shared by Tapjoy reconnects and offerwall retries; initSdk assigns it.
     */
    static Timer retryTimer;
    /**
     * Holds only the most recently scheduled retry; each new schedule replaces the reference.
     */
    static TimerTask retryTask;
    private static TJPlacement offerwallPlacement;
    /**
     * Receives every offerwall callback when non-null; the internal listener checks it before each
     * forward.
     */
    private static TJPlacementListener placementListener;
    private static IronSourceBannerLayout bannerLayout;

    static void onTapjoyConnected() {
        loadOfferwall();
    }

    public static void initSdk(final Activity activity, String ironSourceKey,
                               String tapjoyKey, IronSource.AD_UNIT... adUnits) {
        // ironSource is initialized before the offerwall check, so it has already run when the
        // exception below is thrown.
        IronSource.init(activity, ironSourceKey, adUnits);

        if (Arrays.asList(adUnits).contains(IronSource.AD_UNIT.OFFERWALL)) {
            // initSdkWithoutTapjoy passes an empty key, so calling it with OFFERWALL among the
            // units throws here.
            if (tapjoyKey == null || tapjoyKey.isEmpty()) {
                throw new RuntimeException("AdUnit contains offer wall, but the tapjoyKey is empty");
            }

            connectTapjoy(activity, tapjoyKey);

        }

        IntegrationHelper.validateIntegration(activity);

        retryTimer = new Timer();
        IronSource.addImpressionDataListener(new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
             // Passing the activity satisfies the Activity cast inside reportAdRevenue.
             AdRevenueReporter.reportAdRevenue(activity, impressionData);
            }
        });
    }

    /**
     * Same as initSdk with an empty Tapjoy key, meant for unit lists without OFFERWALL.
     */
    public static void initSdkWithoutTapjoy(final Activity activity, String ironSourceKey,
                                            IronSource.AD_UNIT... adUnits) {
        initSdk(activity, ironSourceKey, "", adUnits);
    }

    static void connectTapjoy(Activity activity, String tapjoyKey) {
        Tapjoy.setDebugEnabled(true);
        // A new TapjoyConnectCallback is built for each attempt and stores the activity and key so
        // a failed attempt can repeat this call.
        Tapjoy.connect(activity, tapjoyKey, new Hashtable<String, Object>(),
                new TapjoyConnectCallback(activity, tapjoyKey)
        );
    }


    private static void loadOfferwall() {

        // Placement named offerwall; the listener forwards every event to placementListener and
        // adds its own reload and retry handling.
        offerwallPlacement = Tapjoy.getPlacement("offerwall", new TJPlacementListener() {
            @Override
            public void onClick(TJPlacement placement) {
                if (placementListener != null) {
                    placementListener.onClick(placement);
                }
            }

            @Override
            public void onContentDismiss(TJPlacement placement) {
                if (placementListener != null) {
                    placementListener.onContentDismiss(placement);
                }

                // Requests fresh content as soon as the offerwall closes, so the next show has
                // content ready.
                placement.requestContent();
            }

            @Override
            public void onContentReady(TJPlacement placement) {
                if (placementListener != null) {
                    placementListener.onContentReady(placement);
                }
            }

            @Override
            public void onContentShow(TJPlacement placement) {
                if (placementListener != null) {
                    placementListener.onContentShow(placement);
                }
            }

            @Override
            public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
                if (placementListener != null) {
                    placementListener.onPurchaseRequest(placement, request, productId);
                }
            }

            @Override
            public void onRequestFailure(final TJPlacement placement, TJError error) {
                if (placementListener != null) {
                    placementListener.onRequestFailure(placement, error);
                }

                // Each failure schedules one new request 30 seconds later, so retries continue
                // until a request succeeds.
                retryTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Try again later.
                        placement.requestContent();
                    }
                };
                retryTimer.schedule(retryTask, 30 * 1000L);
            }

            @Override
            public void onRequestSuccess(TJPlacement placement) {
                if (placementListener != null) {
                    placementListener.onRequestSuccess(placement);
                }
            }

            @Override
            public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
                if (placementListener != null) {
                    placementListener.onRewardRequest(placement, request, itemId, quantity);
                }
            }


        });

        // Starts the first load; later loads come from the dismiss and failure handlers above.
        offerwallPlacement.requestContent();
    }

    public static void destroyBanner(Activity activity) {
        IronSource.destroyBanner(bannerLayout);
    }

    public static void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    public static void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    public static void onTapjoyStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public static void onTapjoyStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }


    public static void setRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        IronSource.setLevelPlayRewardedVideoListener(listener);
    }

    public static void showRewardedVideo() {
        IronSource.showRewardedVideo();
    }

}
