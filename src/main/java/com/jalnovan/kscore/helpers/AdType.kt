package com.jalnovan.kscore.helpers

/**
 * A feed ad's kind as its "adType" text asset names it.
 */
enum class AdType(val value: String) {
    native("native"),
    bumper("bumper")
}
