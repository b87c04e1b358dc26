/*
 * Checks and splits URL strings. isValidUrl matches the whole string against Android's WEB_URL
 * pattern. Template URLs have their brace placeholders replaced with a plain word before that
 * check. isAbsoluteURL parses with java.net.URI, and baseUrl keeps only the scheme and authority.
 * Parse failures give false or null instead of throwing.
 */
package com.valnolio.inthegametv.utils

import android.text.TextUtils
import android.util.Patterns
import androidx.core.net.toUri
import com.valnolio.inthegametv.di.LibraryModule
import java.net.URI

object UrlUtils {
    fun isValidUrl(url: String): Boolean {

        if (TextUtils.isEmpty(url)) {
            return false
        }
        return Patterns.WEB_URL.matcher(url).matches()
    }

    fun String.isValidTemplateUrl(): Boolean {

        // Each brace-delimited run, braces included, becomes the word placeholder, so templated
        // paths can still match.
        val extractedUrl = Regex("\\{[^}]+\\}").replace(this, "placeholder")
        return isValidUrl(extractedUrl)
    }


    fun isAbsoluteURL(url: String): Boolean {
        return try {
            val uri = URI(url)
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
            val scheme = uri.scheme ?: return null
            val authority = uri.authority ?: return null
            "$scheme://$authority"

        } catch (e: Exception) {
            if (LibraryModule.enableLogs)
                e.printStackTrace()
            null
        }
    }
}
