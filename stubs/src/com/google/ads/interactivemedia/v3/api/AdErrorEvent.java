// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {
  private final AdError error;

  AdErrorEvent(AdError error) {
    this.error = error;
  }

  public AdError getError() {
    return error;
  }

  public interface AdErrorListener {
    void onAdError(AdErrorEvent event);
  }
}
