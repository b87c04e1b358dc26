package com.jalnovan.kscore

const val CONFIG = "ksCoreConfig.json"
/**
 * Must match the "schema.json" literal that fetchSchema passes to Utils.saveJson.
 */
private const val FILE_SCHEMA = "schema.json"
private const val FILE_IP = "ipService.json"
private const val FILE_FABRICATED = "fabricated.json"
private const val FILE_KEYS = "notes.bin"
