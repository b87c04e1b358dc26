package com.valnolio.inthegametv.flexi

/**
 * Entry point is active when the given set of entries is not empty.
 */
internal suspend fun FlexiController.activeEntryPointHasEntries(entries: Set<String>): Boolean {
    // An empty set means inactive; the number of entries is not used.
    return entries.isNotEmpty()
}
