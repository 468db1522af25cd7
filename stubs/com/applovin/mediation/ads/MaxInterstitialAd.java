// Stand-in for the AppLovin MAX ad SDK (not served here). An ad stand-in: loading succeeds at once
// on the main looper, and showing the ad displays it and closes it again, so the app's flow runs.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxInterstitialAd {
  private final String adUnitId;
  private final Handler main = new Handler(Looper.getMainLooper());
  private MaxAdListener listener;
  private boolean ready;

  public MaxInterstitialAd(String adUnitId, Activity activity) {
    this.adUnitId = adUnitId;
  }

  public void setListener(MaxAdListener listener) {
    this.listener = listener;
  }

  public void loadAd() {
    main.post(() -> {
      ready = true;
      if (listener != null) listener.onAdLoaded(ad());
    });
  }

  public boolean isReady() {
    return ready;
  }

  public void showAd() {
    if (!ready) return;
    ready = false;
    MaxAd ad = ad();
    if (listener == null) return;
    listener.onAdDisplayed(ad);
    if (listener instanceof MaxRewardedAdListener) {
      ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
        public String getLabel() { return "reward"; }
        public int getAmount() { return 1; }
      });
    }
    listener.onAdHidden(ad);
  }

  public void destroy() {
    listener = null;
  }

  private MaxAd ad() {
    return new MaxAd() {
      public String getAdUnitId() { return adUnitId; }
      public String getNetworkName() { return "stand-in"; }
      public double getRevenue() { return 0; }
    };
  }
}
