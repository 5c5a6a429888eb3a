// Stand-in for ironSource (com.ironsource.mediationsdk.adunit.adapter.utility): an ad's info (the project reads none).
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
