// Stand-in for ironSource (com.ironsource.mediationsdk.impressionData): what one shown ad earned.
package com.ironsource.mediationsdk.impressionData;

/**
 * Real ImpressionData is built from the SDK's impression JSON and has more getters; this stub
 * takes five values directly.
 */
public class ImpressionData {
    private final String adUnit;
    private final String adNetwork;
    private final Double revenue;
    private final Double lifetimeRevenue;
    private final String precision;

    public ImpressionData(String adUnit, String adNetwork, Double revenue, Double lifetimeRevenue, String precision) {
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
        this.revenue = revenue;
        this.lifetimeRevenue = lifetimeRevenue;
        this.precision = precision;
    }

    public String getAdUnit() { return adUnit; }

    public String getAdNetwork() { return adNetwork; }

    public Double getRevenue() { return revenue; }

    public Double getLifetimeRevenue() { return lifetimeRevenue; }

    public String getPrecision() { return precision; }
}
