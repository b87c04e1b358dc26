/*
 * Guards one-time initialization of the DMPClient singleton behind a config flag, and hands the
 * client out only after init has succeeded.
 */
package com.jalnovan.kscore.dmp

import android.util.Log
import com.jalnovan.kscore.config.KsCoreConfig
import com.telnotra.dmpclient.DMPClient
import com.telnotra.dmpclient.DMPClientConfigBuilder

object DMPManager {
    val TAG = DMPManager::class.java.simpleName
    private var isInitialized: Boolean = false

    /**
     * Returns null until initDMPClient has completed without throwing.
     */
    fun getClient(): DMPClient? {
        if (!isInitialized) return null
        return DMPClient
    }

    fun initDMPClient(initBuilder: DMPClientConfigBuilder.() -> Unit) {
        if (!KsCoreConfig.params.enableDMP) {
            Log.d(TAG, "DMPClient is disabled in KsCoreConfig, Skipping init.")
            return
        }
        if (isInitialized) {
            Log.d(TAG, "DMPClient is already Initialized.")
            return
        }
        // The flag is set only after init returns, so a failed init leaves it false and a later
        // call retries.
        try {
            DMPClient.init(initBuilder)
            isInitialized = true
            Log.d(TAG, "DMPClient Initialized successfully.")
        } catch (ex: Exception) {
            Log.e(TAG, "DMPClient Init failed.", ex)
        }
    }
}
