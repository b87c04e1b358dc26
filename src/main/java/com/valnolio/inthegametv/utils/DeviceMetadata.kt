package com.valnolio.inthegametv.utils

/**
 * What DeviceClassifier needs to know about a device.
 */
internal data class DeviceMetadata(
    val model: String,
    val osVersion: Int,
    val ramGB: Float,
    val chipset: String
)
