// Stand-in for ironSource (com.ironsource.mediationsdk): a banner (the project never makes one).
package com.ironsource.mediationsdk;

public class IronSourceBannerLayout {
}
