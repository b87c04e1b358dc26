// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3), which Maven Central does not serve: loads no ad.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Where ads would render, and the player that would play them. */
public final class AdDisplayContainer {
  private final ViewGroup container;
  private final VideoAdPlayer player;

  AdDisplayContainer(ViewGroup container, VideoAdPlayer player) {
    this.container = container;
    this.player = player;
  }
}
