// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.os.Bundle;

import java.util.List;

public final class BannerAdRequest {
  private final String adUnitId;
  private final List<AdSize> adSizes;
  private final Bundle customTargeting;
  private final String contentUrl;

  BannerAdRequest(String adUnitId, List<AdSize> adSizes, Bundle customTargeting, String contentUrl) {
    this.adUnitId = adUnitId;
    this.adSizes = adSizes;
    this.customTargeting = customTargeting;
    this.contentUrl = contentUrl;
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public List<AdSize> getAdSizes() {
    return adSizes;
  }

  public Bundle getCustomTargeting() {
    return customTargeting;
  }

  public String getContentUrl() {
    return contentUrl;
  }

  public static final class Builder {
    private final String adUnitId;
    private final List<AdSize> adSizes;
    private final Bundle customTargeting = new Bundle();
    private String contentUrl = "";

    public Builder(String adUnitId, List<AdSize> adSizes) {
      this.adUnitId = adUnitId;
      this.adSizes = adSizes;
    }

    public Builder putCustomTargeting(String key, String value) {
      customTargeting.putString(key, value);
      return this;
    }

    public Builder setContentUrl(String contentUrl) {
      this.contentUrl = contentUrl;
      return this;
    }

    public BannerAdRequest build() {
      return new BannerAdRequest(adUnitId, adSizes, customTargeting, contentUrl);
    }
  }
}
