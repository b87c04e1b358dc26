package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.user.model.PromoAd

/**
 * Main promo ad with its status and an expanded-image display flag.
 */
data class PromoMainState(
    val mainPromoStatus: PromoStatus,
    val promoAd: PromoAd,
    val showExpandedPromoImage: Boolean
)
