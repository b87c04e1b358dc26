/*
 * Stores strings in a SharedPreferences file named after the namespace, with each key prefixed
 * "namespace:". Setting an empty value deletes the key, so get then returns null.
 */
package com.valnolio.inthegametv.flexi.domain

import android.content.Context
import android.content.SharedPreferences

internal class SharedPrefsProvider(
    context: Context,
    private val namespace: String = "flexi",
) : StorageProvider {

    private val prefs: SharedPreferences = context.getSharedPreferences("${namespace}_prefs", 0)

    private fun namespaced(key: String) = "$namespace:$key"

    override fun get(key: String): String? = prefs.getString(namespaced(key), null)

    override fun set(key: String, value: String) {
        if (value.length == 0) { remove(key); return }
        prefs.edit().putString(namespaced(key), value).apply()
    }

    override fun remove(key: String) {
        prefs.edit().remove(namespaced(key)).apply()
    }

    override fun clearNamespace() {
        val ns = "$namespace:"
        // The trailing colon stops namespace "flexi" from matching keys such as "flexi2:a".
        val keys = prefs.all.keys.filter { it.startsWith(ns) }
        for (k in keys) prefs.edit().remove(k).apply()
    }
}
