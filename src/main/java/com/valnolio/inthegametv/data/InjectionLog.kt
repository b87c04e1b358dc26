package com.valnolio.inthegametv.data

/**
 * A live injection already shown: the flexi and the time it was injected for.
 */
data class InjectionLog(
    val flexiId: String,
    val time: Long
) {
    fun matches(other: InjectionLog): Boolean = flexiId == other.flexiId && time == other.time
}
