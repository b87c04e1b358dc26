// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface MediaContent {
  boolean getHasVideoContent();

  float getDuration();

  float getAspectRatio();

  float getCurrentTime();

  VideoController getVideoController();
}
