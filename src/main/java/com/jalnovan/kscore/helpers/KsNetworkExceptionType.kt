/*
 * Failure category held by KsDataException and KsNetworkException: config or keys.
 */
package com.jalnovan.kscore.helpers

internal enum class KsNetworkExceptionType { config, keys }
