// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRenderingSettings {
  private boolean focusSkipButtonWhenAvailable;

  AdsRenderingSettings() {}

  public void setFocusSkipButtonWhenAvailable(boolean focusSkipButtonWhenAvailable) {
    this.focusSkipButtonWhenAvailable = focusSkipButtonWhenAvailable;
  }
}
