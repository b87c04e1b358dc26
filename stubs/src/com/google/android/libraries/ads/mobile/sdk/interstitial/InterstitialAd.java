// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.interstitial;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.NoFill;
import com.google.android.libraries.ads.mobile.sdk.common.ResponseInfo;

/** A loaded interstitial. The stand-in loads none: load answers onAdFailedToLoad. */
public abstract class InterstitialAd {
  public static void load(AdRequest adRequest, AdLoadCallback<InterstitialAd> callback) {
    NoFill.answer(callback);
  }

  public abstract void setAdEventCallback(InterstitialAdEventCallback callback);

  public abstract void show(Activity activity);

  public abstract ResponseInfo getResponseInfo();
}
