/*
 * Gives a FrameLayout its own lifecycle driven by window attachment, so subclasses can launch
 * coroutines that end with the view. Attaching moves it to RESUMED and detaching moves it to
 * DESTROYED; once destroyed it stays there, so a reattached view gets no working scope back.
 */
package com.valnolio.inthegametv.interaction.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.di.LibraryModule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class LifecycleAwareFrameLayout : FrameLayout, LifecycleOwner {

    constructor(context: Context) : super(context) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        lifecycleRegistry.currentState = Lifecycle.State.INITIALIZED
    }

    /**
     * Lazy, with this view as owner; each constructor touches it, so it exists from construction
     * on.
     */
    private val lifecycleRegistry by lazy {
        LifecycleRegistry(this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onAppear()
    }

    override fun onDetachedFromWindow() {
        // Destroying before the superclass detach cancels lifecycleScope while the view is still
        // attached.
        onDisappear()
        super.onDetachedFromWindow()
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Execute a task on the lifecycle scope
     */
    protected fun executeAsync(block: suspend CoroutineScope.() -> Unit): Job = lifecycleScope.launch(LibraryModule.mainITGDispatcher) { block() }

    private fun onAppear() {
        if (lifecycleRegistry.currentState != Lifecycle.State.DESTROYED) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    private fun onDisappear() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }
}
