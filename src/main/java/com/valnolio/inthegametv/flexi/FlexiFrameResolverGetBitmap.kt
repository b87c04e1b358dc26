/*
 * Downloads the raw bytes at a URL after tagging the request with the ITG context from the
 * resolver. Any non-success status or exception becomes null, so callers only need to check for a
 * missing result.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.addITGContext
import com.valnolio.inthegametv.utils.Logger
import okhttp3.Request

internal suspend fun FlexiFrameResolver.fetchBitmapBytes(
    url: String,
    itgContextInternalResolver: suspend () -> ITGLogger.ITGContextInternal,
):ByteArray? {
    try {
        val request = Request.Builder().url(url).addITGContext(itgContextInternalResolver).build()
        val response = NetworkManager.client.newCall(request).execute()

        // Check if the response is successful
        if (!response.isSuccessful) {
            // Closing releases the connection, which the unread body would otherwise hold.
            response.close()
            return null
        }

        // Read the image bytes from the response body
        Logger.d(javaClass.simpleName, "getAndSaveBitmap saved")
        return response.body?.bytes()
    } catch (e: Exception) {
        // Stack traces print only when library logging is enabled.
        if (LibraryModule.enableLogs) e.printStackTrace()

        // Handle exceptions such as no network
        return null
    }
}
