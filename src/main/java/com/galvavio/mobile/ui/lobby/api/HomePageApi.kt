/*
 * Retrofit suspend GET calls, each taking its full request URL from the caller, returning the home
 * page or first report DTO.
 */
package com.galvavio.mobile.ui.lobby.api

import com.galvavio.mobile.ui.lobby.models.dto.FirstReportResponseDto
import com.galvavio.mobile.ui.lobby.models.dto.HomePageDto

import retrofit2.http.GET
import retrofit2.http.Url

interface HomePageApi {
    @GET
    suspend fun getHomePage(
     @Url url: String
    ): HomePageDto

    @GET
    suspend fun getFirstReport(
        @Url url: String
    ): FirstReportResponseDto
}
