/*
 * Holds memory-check results as strings for use as log display content.
 */
package com.valnolio.inthegametv.domain.model.logs

data class FlexiMemoryCheckData(
        val requireMemory: String,
        val availableMemory: String,
        val lowMemory: String,
        val skipped: String,
): ILogContent
