/*
 * Holds a pause-ad URL and an ad tag string, both empty by default.
 */
package com.jalnovan.kscore.config.items

data class Advertising(
        val pauseAdUrl: String = "",
        val dfpAdTag: String = "")
