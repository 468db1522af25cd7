// Stand-in for the AppLovin MAX ad SDK (not served here): an ad that the stand-in "served".
package com.applovin.mediation;

public interface MaxAd {
  String getAdUnitId();

  String getNetworkName();

  double getRevenue();
}
