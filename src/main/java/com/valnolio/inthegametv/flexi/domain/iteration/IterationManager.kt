/*
 * Runs a repeated trigger cycle on a presentation's coroutine scope. Each step fires the target
 * trigger by id, then waits until its duration passes or a step is forced, and the final pass runs
 * the completion actions. startIteration cancels any running cycle and installs a fresh unlimited
 * channel, which nextStep feeds and the running coroutine selects on. The shared index lets
 * nextStep tell whether a step has fired yet.
 */
package com.valnolio.inthegametv.flexi.domain.iteration

import android.os.Parcel
import android.os.Parcelable
import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlin.math.roundToInt
import kotlin.math.roundToLong

class IterationManager(
    private val handleActions: suspend (List<FlexiAction>, FlexiPresentation) -> Unit,
    private val handleTriggerById: suspend (String, FlexiPresentation) -> Unit,
    private val onIterationUpdate: suspend () -> Unit
) {

    private var currentIterationJob: IterationJob? = null
    internal var currentIterationIndex: Int = 0
    internal var forceStepChannel: Channel<Unit>? = null

    private data class IterationJob(val iteration: Iteration, val job: Job)

    fun startIteration(
        iteration: Iteration,
        flexiPresentation: FlexiPresentation
    ) {
        cancelCurrentIteration()
        currentIterationIndex = 0

        /**
         * When the presentation has no action scope, nothing is launched and no job is kept.
         */
        currentIterationJob = flexiPresentation
            .actionScope?.launch {
                // With count 2, passes 1 and 2 fire the trigger and wait, and pass 3 sees index 2
                // and runs completion. With count 0, completion runs at once. A negative count
                // gives an empty range, so nothing runs.
                for (i in 1..(iteration.data.iterationCountInt + 1)) {
                    onIterationUpdate()
                    if (currentIterationIndex == iteration.data.iterationCountInt) {
                        handleActions(iteration.data.completion, flexiPresentation)
                    } else {
                        currentIterationIndex = i
                        handleTriggerById(iteration.target, flexiPresentation)
                        val durationJob = launch {
                            if (iteration.data.durationLong > 0L) {
                                delay(iteration.data.durationLong)
                            } else {
                                // A zero or unparsable duration never times out, so only a forced
                                // step advances.
                                delay(Long.MAX_VALUE)
                            }
                        }
                        // Move on when the duration elapses or a step is forced, whichever comes first
                        select {
                            durationJob.onJoin {}
                            forceStepChannel?.onReceive?.invoke {
                                // Cancels the timer child so it does not keep the scope busy after
                                // a forced step.
                                durationJob.cancel()
                            }
                        }
                    }
                }
            }
            ?.let { IterationJob(iteration, it) }
    }

    fun nextStep() {
        // Index 0 means no trigger has fired yet, so no step is forced. Extra calls queue in the
        // unlimited buffer and skip later steps.
        if (currentIterationIndex > 0) {
            forceStepChannel?.trySend(Unit)
        }
    }

    private fun cancelCurrentIteration() {
        currentIterationJob?.job?.cancel()
        currentIterationJob = null
        currentIterationIndex = 0
        // Each run gets its own channel, so forced steps left from a cancelled run are dropped.
        forceStepChannel?.close()
        forceStepChannel = Channel(Channel.UNLIMITED)
    }

    data class IterationData(
        val duration: String = "0",
        val iterationCount: String = "1",
        val completion: List<FlexiAction> = emptyList()
    ) : Parcelable {

        val iterationCountInt: Int
            get() = iterationCount.toFloatOrNull()?.roundToInt() ?: 0

        val durationLong: Long
            get() = duration.toDoubleOrNull()?.times(1000L)?.roundToLong() ?: 0

        /**
         * Fields must be read in the order writeToParcel writes them: the two strings, then the
         * size, then each action.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt().let { size ->
                ArrayList<FlexiAction>(size).apply {
                    repeat(size) {
                        add(FlexiAction.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(duration)
            parcel.writeString(iterationCount)
            parcel.writeInt(completion.size)
            completion.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<IterationData> {
            override fun createFromParcel(parcel: Parcel): IterationData = IterationData(parcel)

            override fun newArray(size: Int): Array<IterationData?> = arrayOfNulls(size)
        }
    }

    data class Iteration(val data: IterationData, val target: String)
}
