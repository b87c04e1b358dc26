/*
 * Defines the shared shape of activities. prefetchResources returns deferred prefetch jobs and by
 * default starts none.
 */
package com.valnolio.inthegametv.domain.model

import kotlinx.coroutines.Deferred

interface IActivity {
    val id: String
    val activityType: ActivityType

    val name: String

    suspend fun prefetchResources(
        prefetchImageDelegate: suspend (String) -> Unit,
        processVariableList: suspend (String) -> String = { it }
    ): List<Deferred<*>> {
        return emptyList()
    }
}
