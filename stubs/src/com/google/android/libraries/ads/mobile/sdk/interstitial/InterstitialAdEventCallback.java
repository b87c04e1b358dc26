// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import com.google.android.libraries.ads.mobile.sdk.common.FullScreenContentError;

public interface InterstitialAdEventCallback {
  default void onAdShowedFullScreenContent() {}

  default void onAdImpression() {}

  default void onAdClicked() {}

  default void onAdDismissedFullScreenContent() {}

  default void onAdFailedToShowFullScreenContent(FullScreenContentError error) {}
}
