/*
 * Declares suspend Retrofit calls that take a full request URL and return the raw Response with a
 * String body. Each call except uploadFile attaches a Timeout object as a request tag, and
 * Timeout.Default is used when the caller passes none.
 */
package com.jalnovan.kscore.helpers

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Tag
import retrofit2.http.Url

interface NetworkApi {

    @GET
    suspend fun get(@Url url:String, @Tag test: Timeout = Timeout.Default): Response<String>

    @POST
    suspend fun post(@Url url:String, @Body parameters: RequestBody, @Tag test: Timeout = Timeout.Default): Response<String>

    @FormUrlEncoded
    @POST
    suspend fun postParams(@Url url:String, @FieldMap map: Map<String, String>, @Tag test: Timeout = Timeout.Default): Response<String>

    @Multipart
    @POST
    suspend fun uploadFile(@Url url: String, @Part file: MultipartBody.Part): Response<String>
}
