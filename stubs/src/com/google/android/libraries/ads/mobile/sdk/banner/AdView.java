// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.libraries.ads.mobile.sdk.common.AdLoadCallback;
import com.google.android.libraries.ads.mobile.sdk.common.NoFill;

/** Shows a banner. The stand-in loads none: loadAd answers onAdFailedToLoad and the view stays empty. */
public class AdView extends FrameLayout {
  public AdView(Context context) {
    super(context);
  }

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(BannerAdRequest request, AdLoadCallback<BannerAd> callback) {
    NoFill.answer(request, callback);
  }

  public void destroy() {
    removeAllViews();
  }
}
