package com.valnolio.inthegametv.utils

import android.text.TextUtils
import android.util.Patterns
import androidx.core.net.toUri
import com.valnolio.inthegametv.di.LibraryModule
import java.net.URI

object UrlUtils {
    fun String.isValidUrl(): Boolean {

        if (TextUtils.isEmpty(this)) {
            return false
        }
        return Patterns.WEB_URL.matcher(this).matches()
    }

    fun String.isValidTemplateUrl(): Boolean {

        val extractedUrl = Regex("\\{[^}]+\\}").replace(this, "placeholder")
        return extractedUrl.isValidUrl()
    }


    /**
     * Absolute means the URI has a scheme. Malformed syntax gives false.
     */
    fun String.isAbsoluteURL(): Boolean {
        return try {
            val uri = URI(this)
            uri.isAbsolute
        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
            false
        }
    }

    fun String.baseUrl(): String? {

        return try {
            val uri = this.toUri()
            val scheme = uri.scheme
            val authority = uri.authority
            "$scheme://$authority"

        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
            null
        }
    }
}
