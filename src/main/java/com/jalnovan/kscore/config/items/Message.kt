/*
 * Holds an on/off flag and a message text, off and empty by default.
 */
package com.jalnovan.kscore.config.items

data class Message(
        val isEnable: Boolean = false,
        val messageText: String = "")
