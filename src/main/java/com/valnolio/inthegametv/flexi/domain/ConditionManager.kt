/*
 * Evaluates conditions as a logical AND, resolving each argument through the injected
 * variable-processing function and then comparing the resolved strings.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.model.FlexiGeneral

class ConditionManager(
    private val processVariables: suspend (
        String,
        Int?,
        FlexiMainComponent.FlexiPresentation
    ) -> String
) {

    suspend fun evaluateCondition(
        conditions: List<FlexiGeneral.Condition>,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ): Boolean {
        conditions.forEach {
            val arg1 = processVariables(it.arg1, null, flexiPresentation)
            // A missing arg2 stays null, so "equal" is then always false and "notEqual" always
            // true.
            val arg2 = it.arg2?.let { s -> processVariables(s, null, flexiPresentation) }

            // Unknown types evaluate false and stop the check.
            val result = when (it.type) {
                "null" -> arg1.isEmpty()
                "equal" -> arg1 == arg2
                "notEqual" -> arg1 != arg2
                "notNull" -> arg1.isNotEmpty()
                else -> false
            }

            if (!result) return false
        }

        // An empty list yields true.
        return true
    }


}
