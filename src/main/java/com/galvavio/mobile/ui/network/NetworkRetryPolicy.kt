/*
 * Volley retry policy that behaves like DefaultRetryPolicy but logs each retry with a running
 * count.
 */
package com.galvavio.mobile.ui.network

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError

class NetworkRetryPolicy(timeoutMs: Int, maxNumRetries: Int, backoffMultiplier: Float)
    : DefaultRetryPolicy(timeoutMs, maxNumRetries, backoffMultiplier) {

    private var retryCount = 0

    @Throws(VolleyError::class)
    override fun retry(error: VolleyError) {
        // Read before super.retry grows it, so the log shows the timeout that just expired.
        val timeout = currentTimeout
        retryCount++
        Log.d("Retry", "Retry attempt $retryCount, Timeout: $timeout, Error: ${error.message}")
        super.retry(error)
    }
}
