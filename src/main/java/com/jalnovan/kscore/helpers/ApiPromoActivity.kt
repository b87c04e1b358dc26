/*
 * Retrofit GET to a caller-supplied full URL, returning the raw Response wrapping PromoActivity.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.user.model.PromoActivity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

internal interface ApiPromoActivity {

    @GET
    suspend fun getPromoAds(@Url url: String): Response<PromoActivity>
}
