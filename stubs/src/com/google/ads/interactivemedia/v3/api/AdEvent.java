// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public interface AdEvent {
  AdEventType getType();

  Ad getAd();

  Map<String, String> getAdData();

  interface AdEventListener {
    void onAdEvent(AdEvent event);
  }

  enum AdEventType {
    LOADED, CONTENT_PAUSE_REQUESTED, STARTED, CONTENT_RESUME_REQUESTED, RESUMED, SKIPPABLE_STATE_CHANGED,
    SKIPPED, AD_BREAK_READY, LOG, AD_BREAK_FETCH_ERROR, PAUSED, AD_PROGRESS, AD_BUFFERING, COMPLETED,
    ALL_ADS_COMPLETED
  }
}
