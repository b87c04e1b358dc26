// Stand-in for the next-generation Google Mobile Ads SDK (com.google.android.libraries.ads.mobile.sdk), which Maven Central does not serve: loads no ad.
package com.google.android.libraries.ads.mobile.sdk.common;

public interface VideoController {
  void play();

  void pause();

  void mute(boolean mute);

  boolean isMuted();

  void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks);

  abstract class VideoLifecycleCallbacks {
    public void onVideoStart() {}

    public void onVideoPlay() {}

    public void onVideoPause() {}

    public void onVideoEnd() {}

    public void onVideoMute(boolean isMuted) {}
  }
}
