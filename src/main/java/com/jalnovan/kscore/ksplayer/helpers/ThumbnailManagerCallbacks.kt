package com.jalnovan.kscore.ksplayer.helpers

import android.graphics.Bitmap

/**
 * Both callbacks have empty default bodies, so implementers override only what they need.
 */
interface ThumbnailManagerCallbacks {

  /**
   * When a thumbnail image has been loaded
   */
  fun onImage(bitmap: Bitmap) {}

  /**
   * If you want to initialize the lazy counter do it here. This better not take much time
   */
  fun onLazyInitCounter() {}
}
