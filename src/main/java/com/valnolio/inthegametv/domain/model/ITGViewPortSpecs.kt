/*
 * Pairs two integer values, w and h, as one immutable value with data-class equality.
 */
package com.valnolio.inthegametv.domain.model

data class ITGViewPortSpecs(
    val w: Int,
    val h: Int
)
