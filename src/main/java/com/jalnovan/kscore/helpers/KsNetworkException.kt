/*
 * Same fields as KsDataException but a distinct type, so catches can distinguish them.
 */
package com.jalnovan.kscore.helpers

import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem

internal class KsNetworkException(
    val type: KsNetworkExceptionType,
    val messageType: Int,
    val errorItem: ErrorItem?
) : Exception()
