// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.nativead;

import com.google.android.libraries.ads.mobile.sdk.common.LoadAdError;
import com.google.android.libraries.ads.mobile.sdk.common.NoFill;
import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;

/** Loads native (and banner) ads. The stand-in loads none: the callback hears onAdFailedToLoad. */
public final class NativeAdLoader {
  private NativeAdLoader() {}

  public static void load(NativeAdRequest request, NativeAdLoaderCallback callback) {
    NoFill.answer(new AdLoadCallback<Object>() {
      @Override
      public void onAdFailedToLoad(LoadAdError adError) {
        callback.onAdFailedToLoad(adError);
      }
    });
  }
}
