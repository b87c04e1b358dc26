/*
 * Wraps a possibly null AndroidMemorySpecs that callers must handle themselves.
 */
package com.valnolio.inthegametv.domain.model

data class AndroidMemorySpecsHolder(
    val androidMemorySpecs: AndroidMemorySpecs?
)
