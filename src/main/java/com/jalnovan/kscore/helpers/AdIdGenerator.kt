/*
 * Returns a fresh random UUID string on every call.
 */
package com.jalnovan.kscore.helpers

import java.util.UUID

internal object AdIdGenerator {
    fun newId(): String = UUID.randomUUID().toString()
}
