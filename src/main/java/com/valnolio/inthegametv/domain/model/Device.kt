/*
 * Lists device categories with the keys that match targeting strings.
 */
package com.valnolio.inthegametv.domain.model

enum class Device(val deviceKey: String) {
    SMART_TV("tv"),
    MOBILE("mobile"),
    MOBILE_PORTRAIT("mobile");

    companion object {
        val defaultDevices = listOf(SMART_TV, MOBILE, MOBILE_PORTRAIT)

        fun List<String>?.toDevices(): List<Device>? {
            if (this == null) return null
            // Unknown keys are dropped, and mobile always resolves to MOBILE, the first entry with
            // that key.
            return this.mapNotNull { k -> values().firstOrNull { v -> v.deviceKey == k } }
        }
    }
}
