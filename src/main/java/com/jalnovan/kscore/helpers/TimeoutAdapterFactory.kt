/*
 * Gives each Retrofit call a whole-call timeout taken from a Timeout object attached to its
 * request as a tag.
 */
package com.jalnovan.kscore.helpers

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Applies the [Timeout] a request carries as its tag to the whole call.
 */
class TimeoutAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Only a parameterized Call<T> is handled. Returning null lets Retrofit ask other
        // factories, including for a raw Call.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = responseType

            override fun adapt(call: Call<Any>): Call<Any> = call.apply {
                // The same Call is returned, and a request without the tag keeps its existing
                // timeout.
                request().tag(Timeout::class.java)?.let { timeout().timeout(it.millis.toLong(), TimeUnit.MILLISECONDS) }
            }
        }
    }
}
