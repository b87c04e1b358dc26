/*
 * Ad kinds; the reporters send INTERSTITIAL at once and gate every other kind on readiness.
 */
package com.galvavio.mobile.ui.lobby.models.ads

enum class AdType {
    INTERSTITIAL,
    BANNER
}
