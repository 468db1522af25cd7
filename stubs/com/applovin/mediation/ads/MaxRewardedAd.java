// Stand-in for the AppLovin MAX ad SDK (not served here): one rewarded ad per ad unit, which
// behaves as the stand-in interstitial and grants its reward before it closes.
package com.applovin.mediation.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxInterstitialAd {
  private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

  private MaxRewardedAd(String adUnitId, Activity activity) {
    super(adUnitId, activity);
  }

  public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
    MaxRewardedAd ad = INSTANCES.get(adUnitId);
    if (ad == null) {
      ad = new MaxRewardedAd(adUnitId, activity);
      INSTANCES.put(adUnitId, ad);
    }
    return ad;
  }
}
