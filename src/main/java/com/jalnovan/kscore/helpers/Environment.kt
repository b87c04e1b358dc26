/*
 * Two deployment targets; opposite swaps PROD and DEV.
 */
package com.jalnovan.kscore.helpers

internal enum class Environment {
    PROD,
    DEV;

    val opposite: Environment
        get() = when (this) {
            PROD -> DEV
            DEV -> PROD
        }
}
