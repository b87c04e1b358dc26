package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.user.model.PromoAd

/**
 * Like PromoComponentState, plus whether the promo image is expanded.
 */
data class PromoMainState(
    val status: PromoStatus,
    val data: PromoAd,
    val showExpandedPromoImage: Boolean
)
