@file:JvmName("FlowObservers")

package com.galvavio.mobile.ui.helpers

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] only while the LifecycleOwner is at least RESUMED.
 *
 * @param owner The LifecycleOwner (Activity/Fragment).
 * @param flow The Flow to collect.
 * @param collector Lambda to handle each emitted value.
 */
fun <T> collectWhenStarted(owner: LifecycleOwner, flow: Flow<T>, collector: (T) -> Unit) {
    owner.lifecycleScope.launch {
        // Despite the function name, collection runs only while RESUMED; it is cancelled on pause
        // and restarts from scratch on each resume.
        owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            flow.collect { collector(it) }
        }
    }
}
