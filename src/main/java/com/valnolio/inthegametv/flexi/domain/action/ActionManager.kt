/*
 * ActionManager carries out Flexi actions. For each action it resolves the string fields through
 * the injected variable processor, starts analytics alongside, waits for the action's delay, and
 * then runs the one handler chosen by the action's type string. Handlers call the FlexiController,
 * write FlexiStorage, or call the constructor callbacks for triggers, iterations, requests and
 * playback. A failure in resolving or handling one action is caught and drops only that action.
 */
package com.valnolio.inthegametv.flexi.domain.action

import com.google.gson.JsonObject
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import com.valnolio.inthegametv.flexi.domain.iteration.IterationManager.Iteration
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.model.FlexiTrigger
import com.valnolio.inthegametv.flexi.domain.request.RequestManager.DynamicRequest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToLong

/**
 * Trigger, request, variable, storage-notify, play and pause callbacks are suspend functions and
 * run inside handleAction's coroutine on the main ITG dispatcher. cancelTrigger, handleIterate and
 * nextStep are plain calls whose own work is not awaited here.
 */
class ActionManager(
    internal val flexiController: FlexiController,
    private val handleTrigger: suspend (FlexiTrigger, FlexiPresentation) -> Unit,
    private val cancelTrigger: (String) -> Unit,
    private val handleIterate: (Iteration, FlexiPresentation) -> Unit,
    private val nextStep: () -> Unit,
    private val handleRequest: suspend (DynamicRequest, FlexiPresentation) -> Unit,
    private val processVariables: suspend (String, Int?, FlexiPresentation) -> String,
    private val notifyStorageUpdate: suspend (String) -> Unit,
    private val requestPlayAction: suspend () -> Unit,
    private val requestPauseAction: suspend () -> Boolean,
) {

    suspend fun handleActions(
        actions: List<FlexiAction>?,
        flexiPresentation: FlexiPresentation,
    ) {
        // A null list does nothing. Actions run strictly in sequence because each handleAction
        // suspends until its delay, handler and analytics job have all finished.
        actions?.forEach { action ->
            handleAction(action, flexiPresentation = flexiPresentation)
        }
    }

    // Fails when a non-empty template resolves to an empty string
    @Throws(IllegalStateException::class)
    private suspend fun processVariableStrictly(
        vars: String,
        index: Int?,
        flexiPresentation: FlexiPresentation,
    ): String {
        // The index selects per-item values, so the same template can resolve differently for each
        // element of a list.
        val processed = processVariables(vars, index, flexiPresentation)

        // An empty template passes without error, so absent fields pass because preprocessAction
        // sends them in as "". The exception is caught in handleAction, and the whole action is
        // then skipped, not just the field.
        return if (processed.isEmpty() && vars.isNotEmpty()) {
            throw IllegalStateException()
        } else processed
    }

    private suspend fun preprocessAction(
        rawAction: FlexiAction,
        index: Int?,
        flexiPresentation: FlexiPresentation,
    ): FlexiAction {
        // Null fields go in as the empty template. After this step they hold whatever the
        // processor returns for "", not null.
        val processedAction = rawAction.copy(
            duration = processVariableStrictly(rawAction.duration ?: "", index, flexiPresentation),
            delay = processVariableStrictly(rawAction.delay ?: "", index, flexiPresentation),
            target = processVariableStrictly(rawAction.target ?: "", index, flexiPresentation),
        )

        // At most one payload is resolved. Checks run in the order primitive, animation, request,
        // iteration, and the first non-null one returns early, so any later payloads on the same
        // action keep their raw templates.
        processedAction.dataAsPrimitive?.let {
            return processedAction.copy(
                dataAsPrimitive = processVariableStrictly(it, index, flexiPresentation)
            )
        }

        processedAction.dataAnimation?.let {
            return processedAction.copy(
                dataAnimation = it.copy(
                    type = processVariableStrictly(it.type ?: "", index, flexiPresentation),
                    duration = processVariableStrictly(it.duration ?: "", index, flexiPresentation),
                    value = processVariableStrictly(it.value ?: "", index, flexiPresentation),
                )
            )
        }

        processedAction.dataRequest?.let {
            return processedAction.copy(
                dataRequest = it.copy(
                    headers = it.headers?.mapValues { header ->
                        processVariableStrictly(header.value, index, flexiPresentation)
                    },
                    body = processVariableStrictly(it.body ?: "", index, flexiPresentation),
                    url = processVariableStrictly(it.url, index, flexiPresentation),
                )
            )
        }

        processedAction.dataIteration?.let {
            return processedAction.copy(
                dataIteration = it.copy(
                    iterationCount = processVariableStrictly(it.iterationCount, index, flexiPresentation),
                    duration = processVariableStrictly(it.duration, index, flexiPresentation),
                )
            )
        }

        return processedAction
    }

    suspend fun handleAction(
        action: FlexiAction,
        index: Int? = null,
        data: JsonObject? = null,
        flexiPresentation: FlexiPresentation,
    ): Any = withContext(LibraryModule.mainITGDispatcher) {
        // The result is the Boolean from the show handler when dispatch reaches it, and Unit
        // otherwise, including after any failure. Callers get no error signal.
        try {
            val processedAction = preprocessAction(action, index, flexiPresentation)

            // coroutineScope makes this call wait for the launched analytics job as well, so
            // analytics cannot outlive the action that started it.
            coroutineScope {
                launch {
                    executeAnalytics(processedAction, index, flexiPresentation)
                }

                // The delay is in seconds and is scaled to milliseconds: "1.25" gives 1250 ms. An
                // empty or unparseable delay gives 0, so there is no wait.
                delay(processedAction.delay.orEmpty().toDoubleOrNull()?.times(1000)?.roundToLong() ?: 0)

                // Each check returns true only when its type, and any extra condition, matches,
                // and the first match ends dispatch. A "request" without a target or payload falls
                // through every later check and reaches show, which does nothing for that type.
                if (processTriggerCancelIfAny(processedAction)) return@coroutineScope

                if (processFlexiIfAny(processedAction)) return@coroutineScope

                if (processHideActionIfAny(processedAction)) return@coroutineScope

                if (processPauseActionIfAny(processedAction)) return@coroutineScope

                if (processJumpToIfAny(processedAction)) return@coroutineScope

                // A zero animation delay means closing the flexi never waits here.
                if (processCloseActionIfAny(processedAction, 0)) return@coroutineScope

                if (processStorageActionIfAny(processedAction)) return@coroutineScope

                if (processCustomMessageIfAny(processedAction)) return@coroutineScope

                if (processCustomUrlIfAny(processedAction)) return@coroutineScope

                if (processIterateExecuteIfAny(processedAction, flexiPresentation)) return@coroutineScope

                if (processIterateNextStepIfAny(processedAction)) return@coroutineScope

                if (processRequestExecuteIfAny(processedAction, flexiPresentation)) return@coroutineScope

                if (processAnimationIfAny(processedAction)) return@coroutineScope

                if (processTriggerExecuteIfAny(processedAction, flexiPresentation)) return@coroutineScope

                if (processPlayActionIfAny(processedAction)) return@coroutineScope

                // Show is checked last, so an unrecognised type reaches it and is ignored without
                // error.
                processShowActionIfAny(processedAction, index, data)
            }
        } catch (e: Exception) {
            // Exceptions from strict resolution, handlers or callbacks all land here. A stack
            // trace is printed only when logging is enabled.
            if (LibraryModule.enableLogs) {
                e.printStackTrace()
            }
            Unit
        }
    }

    // The action's own analytics links, resolved for this item and presentation.
    internal suspend fun executeAnalytics(
        action: FlexiAction,
        index: Int?,
        flexiPresentation: FlexiPresentation,
    ): Boolean = ExecuteAnalytics(action, this, index, flexiPresentation)()

    internal suspend fun processRequestExecuteIfAny(action: FlexiAction?, flexiPresentation: FlexiPresentation): Boolean {
        // A request needs both a request payload and a non-empty target, and the target is merged
        // into the request before it is handed off.
        if (action?.type != "request" || action.dataRequest == null || action.target.isNullOrEmpty()) return false

        val request = action.dataRequest.updateWithTarget(action.target)
        handleRequest(request, flexiPresentation)
        return true
    }

    internal fun processIterateExecuteIfAny(
        action: FlexiAction?,
        flexiPresentation: FlexiPresentation
    ): Boolean {
        if (action?.type != "iterate" || action.dataIteration == null) return false

        // A missing target is passed as "", so the iteration callback always receives a non-null
        // target.
        handleIterate(Iteration(action.dataIteration, action.target ?: ""), flexiPresentation)
        return true
    }

    internal suspend fun processIterateNextStepIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "nextStep") return false

        nextStep()
        return true
    }

    internal suspend fun processTriggerExecuteIfAny(
        action: FlexiAction?,
        flexiPresentation: FlexiPresentation,
    ): Boolean {
        if (action?.type != "trigger") return false

        // The trigger is looked up by id among the current presentation's triggers. If no id
        // matches, this returns false, the later play and show checks do not match "trigger", and
        // the action has no effect.
        val trigger = flexiPresentation.flexi.flexiModel.triggers?.find { it.id == action.target } ?: return false
        handleTrigger(trigger, flexiPresentation)
        return true
    }

    internal suspend fun processTriggerCancelIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "cancel") return false

        cancelTrigger(action.target ?: "")
        return true
    }

    internal suspend fun processPauseActionIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "pause") return false

        // The Boolean from the pause callback is ignored; the action counts as handled either way.
        requestPauseAction()
        return true
    }

    internal suspend fun processPlayActionIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "play") return false

        requestPlayAction()
        return true
    }

    internal suspend fun processCloseActionIfAny(action: FlexiAction?, animationDelay: Long): Boolean {
        if (action?.type != "close") return false

        // With no target the whole current flexi is closed. With a target, only that element is
        // hidden, the same as a "hide" action.
        if (action.target.isNullOrEmpty()) {
            flexiController.closeCurrentFlexi()
            if (animationDelay > 0) delay(animationDelay)
        } else {
            flexiController.hideElement(action.target)
        }

        return true
    }

    internal suspend fun processShowActionIfAny(
        action: FlexiAction?,
        index: Int?,
        data: JsonObject?,
    ): Boolean {
        if (action?.type != "show") return false

        // index and data come from the caller of handleAction and are passed through unchanged to
        // populate the shown element.
        flexiController.showElement(action.target ?: "", index, data)
        return true
    }

    internal suspend fun processHideActionIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "hide") return false
        flexiController.hideElement(action.target ?: "")
        return true
    }

    internal suspend fun processCustomMessageIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "customMessage") return false

        // A missing payload is sent as "", not skipped, so the controller always receives a
        // message.
        flexiController.handleCustomMessage(action.dataAsPrimitive ?: "")
        return true
    }

    internal suspend fun processCustomUrlIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "customUrl") return false

        flexiController.handleCustomUrl(action.dataAsPrimitive ?: "")
        return true
    }

    internal suspend fun processJumpToIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "jumpTo") return false

        // Seconds are scaled to milliseconds before rounding: "12.6" seeks to 12600. Unparseable
        // data seeks to 0.
        flexiController.executeSeek(((action.dataAsPrimitive?.toDoubleOrNull() ?: 0.0) * 1000).roundToLong())
        return true
    }

    internal suspend fun processFlexiIfAny(action: FlexiAction?): Boolean {
        // The payload is the id of the flexi to open; a null or empty id leaves the action
        // unhandled.
        if (action?.type != "flexi" || action.dataAsPrimitive == null || action.dataAsPrimitive.isEmpty()) return false

        flexiController.openFlexiById(action.dataAsPrimitive)
        return true
    }

    internal suspend fun processStorageActionIfAny(action: FlexiAction?): Boolean {
        // The target is the storage key. A store action without a payload writes "" under that
        // key.
        if (action?.type != "store" || action.target == null) return false

        FlexiStorage.set(action.target, action.dataAsPrimitive ?: "")
        // The notification is sent after the write so that listeners reading the key see the new
        // value.
        notifyStorageUpdate(action.target)
        return true
    }

    internal suspend fun processAnimationIfAny(action: FlexiAction?): Boolean {
        if (action?.type != "transform") return false

        val target = action.target ?: ""
        val animationType = action.dataAnimation?.type ?: ""
        val value = action.dataAnimation?.value ?: ""
        // The duration is in seconds and becomes milliseconds: "0.4" gives 400. A missing or
        // unparseable duration animates over 0 ms.
        val duration = ((action.dataAnimation?.duration?.toDoubleOrNull() ?: 0.0) * 1000).roundToLong()

        flexiController.animateElement(target, animationType, value, duration)
        return true
    }

}
