package com.jalnovan.kscore.ksplayer.helpers.managers

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.Base64
import com.jalnovan.kscore.ksplayer.helpers.PlayerHttpResponseCallback
import java.io.IOException
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

/**
 * The player's HTTP calls. Answers reach the callback on the main thread, in the overload that fits
 * the body: a JSON object, a JSON array, any other text (e.g. an encrypted answer), or no body.
 */
class PlayerNetworkManager(val context: Context) {
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun get(url: String, callback: PlayerHttpResponseCallback?) {
        request({ Request.Builder().url(url).build() }, callback)
    }

    /**
     * The body is sent as its JSON text, encrypted with AES/CBC/PKCS5 under key and iv, in Base64.
     */
    fun postEncrypted(url: String, body: ArrayMap<String, Any>, key: String, iv: String, callback: PlayerHttpResponseCallback) {
        request({
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(iv.toByteArray()))
            val text = Base64.encodeToString(cipher.doFinal(JSONObject(body as Map<*, *>).toString().toByteArray()), Base64.NO_WRAP)
            Request.Builder().url(url).post(text.toRequestBody("text/plain".toMediaType())).build()
        }, callback)
    }

    private fun request(build: () -> Request, callback: PlayerHttpResponseCallback?) {
        // A blank or malformed url, or a body that cannot be encrypted, fails like a network error.
        val request = try {
            build()
        } catch (e: Exception) {
            mainHandler.post { callback?.onError(ERROR, true) }
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback?.onError(ERROR, true) }
            }

            override fun onResponse(call: Call, response: Response) {
                val text = response.use { if (it.isSuccessful) it.body?.string() else null }
                mainHandler.post {
                    if (text == null) callback?.onError(ERROR, true)
                    else if (callback != null) dispatch(text.trim(), callback)
                }
            }
        })
    }

    private fun dispatch(text: String, callback: PlayerHttpResponseCallback) {
        if (text.isEmpty()) {
            callback.onSuccess()
            return
        }
        when (val value = try { JSONTokener(text).nextValue() } catch (e: Exception) { text }) {
            is JSONObject -> callback.onSuccess(value)
            is JSONArray -> callback.onSuccess(value)
            else -> callback.onSuccess(text)
        }
    }

    companion object {
        // The message type KsPlayerHelper also gives a failed prepare.
        private const val ERROR = 10
    }
}
