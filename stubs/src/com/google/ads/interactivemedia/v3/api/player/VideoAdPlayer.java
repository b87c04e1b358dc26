// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

/** The app plays ads itself through this; the SDK hears back through VideoAdPlayerCallback. */
public interface VideoAdPlayer {
  void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

  void playAd(AdMediaInfo adMediaInfo);

  void pauseAd(AdMediaInfo adMediaInfo);

  void stopAd(AdMediaInfo adMediaInfo);

  void release();

  void addCallback(VideoAdPlayerCallback callback);

  void removeCallback(VideoAdPlayerCallback callback);

  int getVolume();

  VideoProgressUpdate getAdProgress();

  interface VideoAdPlayerCallback {
    void onLoaded(AdMediaInfo adMediaInfo);

    void onPlay(AdMediaInfo adMediaInfo);

    void onPause(AdMediaInfo adMediaInfo);

    void onResume(AdMediaInfo adMediaInfo);

    void onBuffering(AdMediaInfo adMediaInfo);

    void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate update);

    void onEnded(AdMediaInfo adMediaInfo);

    void onError(AdMediaInfo adMediaInfo);

    void onContentComplete();
  }
}
