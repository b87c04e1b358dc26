/*
 * Fetches a promo ad from the URL and records the result in the main promo state.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.helpers.NetworkManager
import kotlinx.coroutines.flow.update

internal suspend fun CoreViewModel.loadMainPromoActivity(promoUrl: String) {
    val ad = NetworkManager.fetchPromoActivity(promoUrl)
    // A null result only sets the status to UNKNOWN, so any ad stored earlier stays in the state.
    if (ad != null)
        _promoMainState.update {
                oldState -> oldState.copy(
            mainPromoStatus = PromoStatus.VISIBLE,
            promoAd = ad
        )
        }
    else
        _promoMainState.update { promoState ->
            promoState.copy(mainPromoStatus = PromoStatus.UNKNOWN)
        }
}
