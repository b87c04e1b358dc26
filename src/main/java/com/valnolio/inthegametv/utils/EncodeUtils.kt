package com.valnolio.inthegametv.utils

import java.net.URLDecoder
import org.owasp.encoder.Encode

object EncodeUtils {
    fun String.encodeIfNeeded(encode: Boolean): String {
        if (encode) {
            // Encoding happens only when decoding leaves the string unchanged. "a b" becomes
            // "a%20b", while "a%20b" and "a+b" are returned as is. Malformed escapes such as "%zz"
            // make decode throw to the caller.
            val decoded = URLDecoder.decode(this, "UTF-8")
            if (decoded == this) {
                return Encode.forUriComponent(this)
            }
        }
        return this
    }
}
