/*
 * Feed item categories; none is the fallback KsConverters uses for unknown names.
 */
package com.jalnovan.kscore.helpers

enum class FeedItemType { mivzakim, news, general, none }
