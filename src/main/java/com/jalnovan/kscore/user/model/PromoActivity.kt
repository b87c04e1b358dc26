package com.jalnovan.kscore.user.model

/**
 * The promo activity answer: its ads, first one shown.
 */
data class PromoActivity(val ads: List<PromoAd>? = null)
