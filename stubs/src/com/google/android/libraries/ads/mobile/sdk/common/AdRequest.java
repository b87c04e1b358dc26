// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Bundle;

/**
 * Keeps the builder's ad unit id, targeting and content URL but exposes none of them; requests
 * built from one builder share its Bundle.
 */
public class AdRequest {
  private final String adUnitId;
  private final Bundle customTargeting;
  private final String contentUrl;

  AdRequest(String adUnitId, Bundle customTargeting, String contentUrl) {
    this.adUnitId = adUnitId;
    this.customTargeting = customTargeting;
    this.contentUrl = contentUrl;
  }

  public static class Builder {
    private final String adUnitId;
    private final Bundle customTargeting = new Bundle();
    private String contentUrl = "";

    public Builder(String adUnitId) {
      this.adUnitId = adUnitId;
    }

    public Builder putCustomTargeting(String key, String value) {
      customTargeting.putString(key, value);
      return this;
    }

    public Builder setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    public AdRequest build() {
      return new AdRequest(adUnitId, customTargeting, contentUrl);
    }
  }
}
