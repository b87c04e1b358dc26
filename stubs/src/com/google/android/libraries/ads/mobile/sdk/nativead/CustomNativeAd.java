// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.MediaContent;

/** A loaded custom-format native ad: assets by name. The stand-in loads none. */
public abstract class CustomNativeAd {
  public abstract CharSequence getText(String assetName);

  public abstract NativeAd.Image getImage(String assetName);

  public abstract MediaContent getMediaContent();

  public abstract void destroy();
}
