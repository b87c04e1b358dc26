// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface AdLoadCallback<T> {
  default void onAdLoaded(T ad) {}

  default void onAdFailedToLoad(LoadAdError adError) {}
}
