// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/**
 * A plain class here; in the IMA SDK, AdsRequest is an interface.
 */
public final class AdsRequest {
  private String adTagUrl = "";
  private boolean adWillAutoPlay;
  private ContentProgressProvider contentProgressProvider;

  AdsRequest() {}

  public String getAdTagUrl() {
    return adTagUrl;
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public void setAdWillAutoPlay(boolean adWillAutoPlay) {
    this.adWillAutoPlay = adWillAutoPlay;
  }

  public ContentProgressProvider getContentProgressProvider() {
    return contentProgressProvider;
  }

  public void setContentProgressProvider(ContentProgressProvider contentProgressProvider) {
    this.contentProgressProvider = contentProgressProvider;
  }
}
