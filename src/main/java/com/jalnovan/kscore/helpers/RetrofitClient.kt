/*
 * Builds one Retrofit instance lazily on first use, with a fixed base URL and a Gson converter,
 * and creates service implementations from it.
 */
package com.jalnovan.kscore.helpers

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl("https://media.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun<T> create(service: Class<T>): T = retrofit.create(service)
}
