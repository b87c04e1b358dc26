/*
 * Carries nullable mute settings: a global flag and a map from keys to string lists.
 */
package com.valnolio.inthegametv.data

data class MuteResponse(
    val all: Boolean?,
    val devices: Map<String, List<String>>?
) {
}
