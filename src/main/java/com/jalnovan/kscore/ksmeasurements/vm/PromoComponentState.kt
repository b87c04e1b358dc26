package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.user.model.PromoAd

/**
 * Pairs a promo component's display status with its ad.
 */
data class PromoComponentState(
    val status: PromoStatus,
    val data: PromoAd
)
