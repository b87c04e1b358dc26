/*
 * Pairs each stream time frame with the string value it carries.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class StreamTimeFrame(val value: String) {
  LIVE("live"),
  C_PLUS_ONE("vod_c1"),
  C_PLUS_TWO("vod_c2"),
  START_OVER("startOver"),
  DEFAULT("default")
}
