// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.os.Bundle;

import com.google.android.libraries.ads.mobile.sdk.banner.AdSize;
import com.google.android.libraries.ads.mobile.sdk.common.VideoOptions;

import java.util.Collections;
import java.util.List;

/**
 * Keeps only the ad unit id, ad types and custom targeting: build() drops the custom format ids,
 * video options, media aspect ratio and ad size that the builder takes and the SDK's request
 * carries.
 */
public final class NativeAdRequest {
  private final String adUnitId;
  private final List<NativeAd.NativeAdType> nativeAdTypes;
  private final Bundle customTargeting;

  NativeAdRequest(String adUnitId, List<NativeAd.NativeAdType> nativeAdTypes, Bundle customTargeting) {
    this.adUnitId = adUnitId;
    this.nativeAdTypes = nativeAdTypes;
    this.customTargeting = customTargeting;
  }

  public static final class Builder {
    private final String adUnitId;
    private final List<NativeAd.NativeAdType> nativeAdTypes;
    private final Bundle customTargeting = new Bundle();
    private List<String> customFormatIds = Collections.emptyList();
    private VideoOptions videoOptions;
    private NativeAd.NativeMediaAspectRatio mediaAspectRatio;
    private AdSize adSize;

    public Builder(String adUnitId, List<NativeAd.NativeAdType> nativeAdTypes) {
      this.adUnitId = adUnitId;
      this.nativeAdTypes = nativeAdTypes;
    }

    public Builder setCustomFormatIds(List<String> customFormatIds) {
      this.customFormatIds = customFormatIds;
      return this;
    }

    public Builder setVideoOptions(VideoOptions videoOptions) {
      this.videoOptions = videoOptions;
      return this;
    }

    public Builder setMediaAspectRatio(NativeAd.NativeMediaAspectRatio mediaAspectRatio) {
      this.mediaAspectRatio = mediaAspectRatio;
      return this;
    }

    public Builder setAdSize(AdSize adSize) {
      this.adSize = adSize;
      return this;
    }

    public Builder putCustomTargeting(String key, String value) {
      customTargeting.putString(key, value);
      return this;
    }

    public NativeAdRequest build() {
      return new NativeAdRequest(adUnitId, nativeAdTypes, customTargeting);
    }
  }
}
