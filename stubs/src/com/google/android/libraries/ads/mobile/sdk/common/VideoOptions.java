// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

/**
 * Builder flags: start muted (true unless set) and custom controls (false unless set); this stub
 * exposes neither.
 */
public final class VideoOptions {
  private final boolean startMuted;
  private final boolean customControlsRequested;

  VideoOptions(boolean startMuted, boolean customControlsRequested) {
    this.startMuted = startMuted;
    this.customControlsRequested = customControlsRequested;
  }

  public static final class Builder {
    private boolean startMuted = true;
    private boolean customControlsRequested;

    public Builder setStartMuted(boolean startMuted) {
      this.startMuted = startMuted;
      return this;
    }

    public Builder setCustomControlsRequested(boolean customControlsRequested) {
      this.customControlsRequested = customControlsRequested;
      return this;
    }

    public VideoOptions build() {
      return new VideoOptions(startMuted, customControlsRequested);
    }
  }
}
