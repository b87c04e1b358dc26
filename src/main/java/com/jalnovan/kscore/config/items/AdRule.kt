/*
 * Holds one set of ad settings: a volume, on/off flags for preroll, midroll and itg, and one list
 * of excluded strings per ad kind. The raw JSON arrays arrive through the constructor, and the
 * init block copies their non-blank entries into the matching mutable lists once, at construction.
 */
package com.jalnovan.kscore.config.items

import org.json.JSONArray

data class AdRule(
        val volume: Float = 1f,
        internal val preroll: Boolean = true,
        internal val midroll: Boolean = true,
        internal val itg: Boolean = false,
        internal val prerollExcludedJsonArray: JSONArray = JSONArray(),
        internal val prerollExcluded : MutableList<String> = mutableListOf(),
        internal val midrollExcludedJsonArray: JSONArray = JSONArray(),
        val midrollExcluded : MutableList<String> = mutableListOf(),
        internal val itgExcludedJsonArray: JSONArray = JSONArray(),
        val itgExcluded : MutableList<String> = mutableListOf()) 
{
    /**
     * Entries are appended after whatever the given lists already hold, so a list passed in keeps
     * its contents and gains the JSON ones. Duplicates are kept, e.g. ["a", " ", "a"] yields [a,
     * a].
     */
    init {
        for (i in 0 until prerollExcludedJsonArray.length()) {
            try {
                // optString gives an empty string for a null or missing entry, which the blank
                // check then drops.
                val prerollExcluded = prerollExcludedJsonArray.optString(i)
                if (!prerollExcluded.isBlank()) {
                    this.prerollExcluded.add(prerollExcluded)
                }
            } catch (ex: Exception) {
                // unreadable entries are skipped
            }
        }
        for (i in 0 until midrollExcludedJsonArray.length()) {
            try {
                val midrollExcluded = midrollExcludedJsonArray.optString(i)
                if (!midrollExcluded.isBlank()) {
                    this.midrollExcluded.add(midrollExcluded)
                }
            } catch (ex: Exception) {
                // unreadable entries are skipped
            }
        }
        for (i in 0 until itgExcludedJsonArray.length()) {
            try {
                val itgExcluded = itgExcludedJsonArray.optString(i)
                if (!itgExcluded.isBlank()) {
                    this.itgExcluded.add(itgExcluded)
                }
            } catch (ex: Exception) {
                // unreadable entries are skipped
            }
        }
    }
}
