/*
 * Request timeout in milliseconds: 1500 by default, or a value the caller chooses.
 */
package com.jalnovan.kscore.helpers

sealed class Timeout(open val millis: Int) {
    data object Default: Timeout(1500)
    data class Custom(override val millis: Int): Timeout(millis)
}
