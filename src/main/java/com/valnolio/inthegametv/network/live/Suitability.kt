/*
 * Result of a suitability check: suitable, or not suitable with reasons.
 */
package com.valnolio.inthegametv.network.live

sealed class Suitability {
    data object Suitable : Suitability()
    data class NotSuitable(val reasons: List<String>) : Suitability()
}
