// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.banner;

import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

/** A loaded banner. The stand-in loads none. */
public abstract class BannerAd {
  public abstract AdSize getAdSize();

  public abstract ResponseInfo getResponseInfo();

  public abstract void destroy();
}
