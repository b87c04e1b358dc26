/*
 * Pairs a global mute flag with string lists keyed by string.
 */
package com.valnolio.inthegametv.domain.model

data class Mute(val all: Boolean, val devices: Map<String, List<String>>)
