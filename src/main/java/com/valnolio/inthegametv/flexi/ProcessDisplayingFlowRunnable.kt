package com.valnolio.inthegametv.flexi

/** Runs the renderer's displaying flow again. */
internal class ProcessDisplayingFlowRunnable(private val renderer: FlexiRenderer) : Runnable {
    /**
     * Runs on whichever thread executes this Runnable, with no thread switch.
     */
    override fun run() {
        renderer.processDisplayingFlow()
    }
}
