package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.user.model.PromoAd

/**
 * Pairs a promo ad with the display status of its component.
 */
data class PromoComponentState(
    val promoComponentStatus: PromoStatus,
    val promoAd: PromoAd
)
