/*
 * Declares the Retrofit calls for creatives, new users and schedules, and builds an implementation
 * through create. Each call carries a logging context in the itg_log_context_ header, the name
 * ITGLoggerInterceptor reads and strips before sending.
 */
package com.valnolio.inthegametv.network

import com.google.gson.GsonBuilder
import com.valnolio.inthegametv.data.UserDetailsRemote
import com.valnolio.inthegametv.data.model.CreativeResponse
import com.valnolio.inthegametv.data.model.ScheduleResponse
import com.valnolio.inthegametv.di.NetworkManager
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

interface ITGService {

    @GET
    fun getCreatives(
        @Url creativesUrl: String,
        @Header("itg_log_context_") itgErrorContext: String,
    ): Call<List<CreativeResponse>>

    /**
     * The user-init URL is absolute (ITGEnvironment.userInitURL), so baseURL is ignored.
     */
    @GET
    fun getNewUser(
        @Url url: String,
        @Query("accountId") accountId: String?,
        @Query("foreignId") foreignId: String?,
        @Header("itg_log_context_") itgErrorContext: String?,
    ): Call<UserDetailsRemote?>

    /**
     * A relative path resolved under the base URL; each slug becomes its own slugs query
     * parameter, and null parameters are omitted.
     */
    @GET("schedule")
    fun getSchedule(
        @Query("slugs") channels: List<String>?,
        @Query("accountId") accountId: String?,
        @Query("clientVars") clientVars: String?,
        @Header("itg_log_context_") itgErrorContext: String?,
    ): Call<ScheduleResponse?>

    companion object {

        fun create(
            baseURL: String,
            needsAuth: Boolean,
            serializeNulls: Boolean = false
        ): ITGService {
            // Retrofit rejects a base URL without a trailing slash, and the slash keeps 'schedule'
            // under the last segment, so '.../api/v2' gives '.../api/v2/schedule'.
            val url = if (!baseURL.endsWith("/")) "$baseURL/" else baseURL
            val client =
                if (needsAuth) NetworkManager.authClient else NetworkManager.client

            return Retrofit.Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(
                        if (serializeNulls) {
                            // Makes Gson write null fields as JSON null when serializing; by
                            // default they are left out.
                            GsonBuilder().serializeNulls().create()
                        } else {
                            GsonBuilder().create()
                        }
                    )
                )
                .baseUrl(url)
                .client(client)
                .build()
                .create(ITGService::class.java)
        }
    }
}
