package com.jalnovan.kscore.ksplayer.helpers

/**
 * Policies differ in which ad kinds play, and whether prerolls and midrolls run as a playlist or
 * in time order.
 */
enum class VideoAdsPolicy {
  /**
   * this will result the player to ignore any ads data and not play any.
   */
  NO_ADS,

  /**
   * this will result the player to play just prerolls
   */
  JUST_PREROLLS,

  /**
   * this will result the player to play just midrolls
   */
  JUST_MIDROLLS,

  /**
   * this will result the player to play all prerolls and midrolls as a playlist
   */
  PLAYLIST,

  /**
   * this will result the player to play all prerolls and midrolls in their time order.
   */
  ALL_ADS
}
