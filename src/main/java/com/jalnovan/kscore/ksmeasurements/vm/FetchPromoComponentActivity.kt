/*
 * Fetches a promo ad from the URL and records the result in the component promo state, which is
 * separate from the main promo state.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.helpers.NetworkManager
import kotlinx.coroutines.flow.update

internal suspend fun CoreViewModel.loadPromoComponentActivity(promoUrl: String) {
    val ad = NetworkManager.fetchPromoActivity(promoUrl)
    // On null only the status changes to UNKNOWN, and an earlier ad stays stored.
    if (ad != null)
        _promoComponentState.update {
            oldState -> oldState.copy(
            promoComponentStatus = PromoStatus.VISIBLE,
            promoAd = ad
        )
        }
    else
        _promoComponentState.update { oldState ->
            oldState.copy(promoComponentStatus = PromoStatus.UNKNOWN)
        }
}
