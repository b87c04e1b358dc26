/*
 * Percent-encodes a value for a URI only when encode is set and decoding leaves the value
 * unchanged.
 */
package com.valnolio.inthegametv.utils

import java.net.URLDecoder
import org.owasp.encoder.Encode

object EncodeUtils {
    fun encodeIfNeeded(value: String, encode: Boolean): String {
        if (encode) {
            val decoded = URLDecoder.decode(value, "UTF-8")
            if (decoded == value) {
                return Encode.forUriComponent(value)
            }
        }
        return value
    }
}
