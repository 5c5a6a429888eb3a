// Stand-in for ironSource (com.ironsource.mediationsdk.impressionData).
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
