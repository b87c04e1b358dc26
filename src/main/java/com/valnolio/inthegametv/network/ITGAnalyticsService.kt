/*
 * Declares the Retrofit endpoints for sending analytics events and ad data. create normalises the
 * base URL, builds Gson with optional null serialisation, and picks the authenticated or plain
 * shared client. Both calls send the log-context header, which the auth interceptor reads when it
 * has to re-authenticate.
 */
package com.valnolio.inthegametv.network

import com.google.gson.GsonBuilder
import com.valnolio.inthegametv.data.AnalyticsEvent
import com.valnolio.inthegametv.data.AnalyticsResponse
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.domain.model.AnalyticsAdEvent
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

interface ITGAnalyticsService {

    companion object {
        fun create(baseURL: String, needsAuth: Boolean, serializeNulls : Boolean = false): ITGAnalyticsService {
            val base = if(baseURL.endsWith("/")) baseURL else "$baseURL/"

            // With serializeNulls, null fields are sent as JSON null; otherwise Gson leaves them
            // out of the body.
            val builder = if(serializeNulls) {
                GsonBuilder().serializeNulls()
            } else {
                GsonBuilder()
            }
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create( builder.create()))
                    .baseUrl(base)
                    .client(if (needsAuth) NetworkManager.authClient else NetworkManager.client)
                    .build()
            return retrofit.create(ITGAnalyticsService::class.java)

        }
    }




    /**
     * Events go as one JSON array in a single PUT.
     */
    @PUT("analytics")
    fun analytics(@Body request : List<AnalyticsEvent>, @Header("itg_log_context_") itgErrorContext : String): Call<AnalyticsResponse>

    @POST("analytics/ad-data")
    fun analyticsAdData(@Body request : AnalyticsAdEvent, @Header("itg_log_context_") itgErrorContext : String): Call<Unit>


}
