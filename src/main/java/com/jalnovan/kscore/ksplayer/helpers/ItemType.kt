/*
 * Nine kinds of playable item, from UNDEFINE through VOD, live and EPG variants to AUDIO.
 */
package com.jalnovan.kscore.ksplayer.helpers

enum class ItemType {
    UNDEFINE, VOD, START_OVER, LIVE, EPG_LIVE, EPG, PROMO, SHORT, AUDIO
}
