package com.jalnovan.kscore.ksmeasurements.vm

/**
 * Display states a promo can take: visible, unknown or reset.
 */
enum class PromoStatus {
    VISIBLE,
    UNKNOWN,
    RESET
}
