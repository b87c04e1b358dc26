/*
 * Declares a Retrofit call that fetches settings data from a caller-supplied full URL.
 */
package com.galvavio.mobile.ui.viewmodel

import com.galvavio.mobile.ui.settings.models.SettingsData

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiSettings {
    @GET
    suspend fun getSettings(@Url url: String): Response<SettingsData>
}
