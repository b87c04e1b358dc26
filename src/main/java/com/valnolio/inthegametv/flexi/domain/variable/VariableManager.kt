package com.valnolio.inthegametv.flexi.domain.variable

import android.view.View
import com.google.gson.JsonElement
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.vars.ResolveBasicVars
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.utils.DeviceUtils
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Resolves the `{…}` templates of a flexi: `{index}` (the list item index), `{iteration}`,
 * `{vars.internal.storage.KEY}`, the basic vars of [ResolveBasicVars], and data paths such as
 * `{vars.data.user.name}` or `{user.name}`, read from the presentation's data. A data path that
 * gives nothing becomes empty.
 */
class VariableManager(
    private val retrieveData: (String, FlexiPresentation) -> String?,
    private val retrieveDataAsList: (String, FlexiPresentation) -> List<String>?,
    private val currentIterationIndex: () -> Int,
    private val root: () -> View,
) {

    private val keyUpdates = MutableSharedFlow<String>(extraBufferCapacity = 64)

    /** Emits the key (data path, storage key, "iteration", "vars.internal.") of each update. */
    val keyUpdatedFlow: Flow<String> = keyUpdates

    suspend fun onKeyUpdated(key: String) {
        keyUpdates.emit(key)
    }

    suspend fun execute(template: String, presentation: FlexiPresentation): String =
        execute(template, null, presentation)

    suspend fun execute(template: String, index: Int?, presentation: FlexiPresentation?): String {
        if (!template.contains("{")) return template
        val withIndexes = template
            .replace("{index}", index?.toString() ?: "")
            .replace("{iteration}", currentIterationIndex().toString())
        val withBasicVars = resolveBasicVars(FlexiStorage.resolveInternalVar(withIndexes, false))
        return DATA_PATH.replace(withBasicVars) { match ->
            presentation?.let { retrieveData(match.groupValues[1], it) } ?: ""
        }
    }

    /**
     * A string or an array of strings; a template that is a single data path pointing at a list
     * gives one entry per list element.
     */
    suspend fun executeAsList(element: JsonElement, index: Int?, presentation: FlexiPresentation?): MutableList<String> {
        val templates = if (element.isJsonArray) element.asJsonArray.toList() else listOf(element)
        return templates.filter { it.isJsonPrimitive }.flatMap { item ->
            val template = item.asString
            val path = DATA_PATH.matchEntire(template.replace("{index}", index?.toString() ?: ""))?.groupValues?.get(1)
            path?.let { presentation?.let { retrieveDataAsList(path, it) } } ?: listOf(execute(template, index, presentation))
        }.filter { it.isNotEmpty() }.toMutableList()
    }

    private suspend fun resolveBasicVars(input: String): String {
        if (!input.contains("{")) return input
        val view = root()
        return UseCaseModule.resolveBasicVars(
            ResolveBasicVars.Param(
                input = input,
                encode = false,
                overlayWidth = view.width,
                overlayHeight = view.height,
                orientation = DeviceUtils.orientation(view.context),
                clearInvalidVars = false
            )
        )
    }

    companion object {
        /** A `{path}` with no quote, colon, brace or blank inside, so JSON text is left alone. */
        private val DATA_PATH = Regex("""\{([^{}"':\s]+)\}""")

        /** A mapping path as JsonPath: "user.name", "{user.name}" and "$.user.name" all give "$.user.name". */
        fun processPath(path: String): String {
            val trimmed = path.trim().removePrefix("{").removeSuffix("}")
            return if (trimmed.startsWith("$")) trimmed else "$.$trimmed"
        }
    }
}
