/*
 * Process-wide key-value store whose provider is created in init. Calling any other member first
 * throws, because the provider is lateinit.
 */
package com.valnolio.inthegametv.flexi.domain

import android.content.Context
import com.valnolio.inthegametv.utils.Logger
import org.owasp.encoder.Encode

object FlexiStorage {

  private lateinit var provider: StorageProvider

  fun init(context: Context, namespace: String = "flexi") {
    // The application context keeps the store from holding a shorter-lived context.
    provider = SharedPrefsProvider(context.applicationContext, namespace)
  }

  /**
   * Fills each {vars.internal.storage.KEY} placeholder with the value of the trimmed key, or an
   * empty string when the key is absent. When encode is true, the value is URI-component encoded,
   * so with score=a b the placeholder becomes a%20b.
   */
  fun resolveInternalVar(text: String, encode: Boolean): String {
    val regex = Regex("""\{vars\.internal\.storage\.([^}]+)\}""")
    return regex.replace(text) { match ->
      val key = match.groupValues[1].trim()
      Logger.d("FLEXI_STORAGE", "text $text key $key value ${provider.get(key)}")
      (provider.get(key) ?: "").encodeIfNeeded(encode)
    }
  }

  fun set(key: String, value: String) {
    provider.set(key, value)
  }

  fun get(key: String): String = provider.get(key) ?: ""

  fun resetUser() = provider.clearNamespace()

  private fun String.encodeIfNeeded(encode: Boolean) =
    if (encode) Encode.forUriComponent(this) else this
}
