// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Answers every load with a no-fill error, later on the main looper, as a load that found no ad. */
public final class NoFill {
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());

  /** Every request answered through answer(request, callback), oldest first (as the stand-in server keeps its requests). */
  public static final List<Object> requests = new CopyOnWriteArrayList<>();

  private NoFill() {}

  public static void answer(Object request, AdLoadCallback<?> callback) {
    requests.add(request);
    answer(callback);
  }

  public static void answer(AdLoadCallback<?> callback) {
    HANDLER.post(() -> callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ErrorCode.NO_FILL, "No fill: the stand-in loads no ad")));
  }
}
