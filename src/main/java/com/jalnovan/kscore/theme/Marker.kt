/*
 * Holds a start and end string pair, listed in Theme.markedCharacters.
 */
package com.jalnovan.kscore.theme

data class Marker(
    val startCharacter: String = "",
    val endCharacter: String = "",
)
