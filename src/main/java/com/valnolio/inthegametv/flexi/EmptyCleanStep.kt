/*
 * A suspending step that does nothing when it is called.
 */
package com.valnolio.inthegametv.flexi

private suspend fun emptyCleanStep() {
}
