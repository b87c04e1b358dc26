/*
 * Retrofit service that fetches the header response from a full URL supplied on each call.
 */
package com.galvavio.mobile.ui.header.api

import com.galvavio.mobile.ui.header.dto.HeaderResponseDto

import retrofit2.http.GET
import retrofit2.http.Url

interface ApiHeader {
    @GET
    suspend fun getHeader(@Url url: String): HeaderResponseDto
}
