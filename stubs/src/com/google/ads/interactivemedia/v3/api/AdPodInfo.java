// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
  int getPodIndex();

  double getTimeOffset();

  int getTotalAds();

  int getAdPosition();
}
