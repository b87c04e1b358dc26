/*
 * Deletes the cached config, service, schema and fabricated JSON files plus notes.bin from app
 * storage, each through the application context.
 */
package com.jalnovan.kscore

import android.content.Context
import com.jalnovan.kscore.helpers.Utils

internal fun clearCacheData(context: Context) {
    Utils.deleteFile(context.applicationContext, "ksCoreConfig.json")
    Utils.deleteFile(context.applicationContext, "ipService.json")
    Utils.deleteFile(context.applicationContext, "schema.json")
    Utils.deleteFile(context.applicationContext, "fabricated.json")
    Utils.deleteFile(context.applicationContext, "notes.bin")
}
