// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
  void addAdEventListener(AdEvent.AdEventListener listener);

  void removeAdEventListener(AdEvent.AdEventListener listener);

  void init(AdsRenderingSettings settings);

  void start();

  void destroy();

  Ad getCurrentAd();
}
