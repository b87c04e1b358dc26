package com.valnolio.inthegametv.flexi.domain

/**
 * Key/value storage with namespacing.
 */
internal interface StorageProvider {
    /**
     * Returns null when nothing is stored under the key.
     */
    fun get(key: String): String?
    fun set(key: String, value: String)
    fun remove(key: String)

    /** Remove all keys written under the current namespace. */
    fun clearNamespace()
}
