// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/** A loaded native ad. The stand-in loads none. */
public abstract class NativeAd {
  public abstract void destroy();

  public enum NativeAdType {
    CUSTOM_NATIVE, BANNER
  }

  public enum NativeMediaAspectRatio {
    PORTRAIT
  }

  public abstract static class Image {
    public abstract Drawable getDrawable();

    public abstract Uri getUri();
  }
}
