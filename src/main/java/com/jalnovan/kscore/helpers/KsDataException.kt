/*
 * Exception carrying a failure category, an Int message type and an optional ErrorItem.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem

internal class KsDataException(
    val type: KsNetworkExceptionType,
    val messageType: Int,
    val errorItem: ErrorItem?
) : Exception()
