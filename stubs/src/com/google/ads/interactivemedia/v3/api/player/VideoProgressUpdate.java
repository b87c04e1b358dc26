// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
  private final long currentTimeMs;
  private final long durationMs;

  public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    this.currentTimeMs = currentTimeMs;
    this.durationMs = durationMs;
  }
}
