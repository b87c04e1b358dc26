package com.jalnovan.kscore.ksmeasurements.vm

import com.jalnovan.kscore.helpers.NetworkResponse

/**
 * Sets network response to CoreViewModel.
 *
 * @param networkResponse network response
 */
internal fun CoreViewModel.applyPageResponse(networkResponse: NetworkResponse) {
    // Overwrites any previous response held in _networkResponse.
    this._networkResponse.value = networkResponse
}
