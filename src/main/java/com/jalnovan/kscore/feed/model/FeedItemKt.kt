/*
 * Compile-time constant holding the feed table's name string.
 */
package com.jalnovan.kscore.feed.model

const val feedTable : String = "feed_table"
