/*
 * Shows a text log panel and a memory stats panel and keeps both updated from flows while enabled.
 * The view and scope providers are called on each use, so either view may be absent.
 * observeQuickLogs makes the panels visible, cancels any earlier collections and starts two new
 * ones in the lifecycle scope. disableQuickLogs hides the panels, cancels both collections and
 * invokes the clearLogs use case.
 */
package com.valnolio.inthegametv

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.useCase.base.Resource
import com.valnolio.inthegametv.utils.runSuspendIfMainThreadIsHealthy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

class QuickLogController(
    val quickLogView: () -> TextView?,
    val quickLogMemoryView: () -> View?,
    val lifecycleScope: () -> LifecycleCoroutineScope
) {
    /**
     * Held so that a repeated observe or a disable can cancel the running collections; null until
     * the first observe.
     */
    private var quickLogsJob: Job? = null
    private var quickMemoryLogsJob: Job? = null

    private fun scrollLogsDown(quickLogView: TextView) {
        // Posted so that the new text has been laid out; if layout is still null, no scroll
        // happens.
        quickLogView.post {
            val layout = quickLogView.layout ?: return@post
            // Scroll offset is the text height plus vertical padding minus the view height (bottom
            // minus top), e.g. 500 + 20 − 300 = 220.
            val scrollY = layout.getLineTop(quickLogView.lineCount) +
                    quickLogView.paddingTop + quickLogView.paddingBottom -
                    quickLogView.bottom +
                    quickLogView.top
            if (scrollY > 0) {
                quickLogView.scrollTo(0, scrollY)
            } else {
                // Content fits in the view - keep it at the top
                quickLogView.scrollTo(0, 0)
            }
        }
    }

    suspend fun observeQuickLogs() = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy {
            // If the memory view is null, the log view is already shown but no collection starts.
            val localQuickLogView = quickLogView.invoke() ?: return@runSuspendIfMainThreadIsHealthy
            localQuickLogView.visibility = View.VISIBLE
            val localQuickMemoryLogView =
                quickLogMemoryView.invoke() ?: return@runSuspendIfMainThreadIsHealthy
            localQuickMemoryLogView.visibility = View.VISIBLE
            val requiredMemoryView = localQuickMemoryLogView.findViewById<TextView>(R.id.tv_required_memory)
            val availableMemoryView = localQuickMemoryLogView.findViewById<TextView>(R.id.tv_available_memory)
            val creativeSkippedView = localQuickMemoryLogView.findViewById<TextView>(R.id.tv_creative_skipped)
            val lowMemoryView = localQuickMemoryLogView.findViewById<TextView>(R.id.tv_low_memory)
            // Cancelling first stops a second observe from leaving duplicate collectors.
            quickLogsJob?.cancel()
            quickMemoryLogsJob?.cancel()
            // Only Success values pass through. Each emission replaces the whole text with its
            // lines joined by newlines.
            quickLogsJob = UseCaseModule.observeLogs.invoke(Unit)
                .mapNotNull { (it as? Resource.Success)?.value }
                .onEach {
                    localQuickLogView.text = it.joinToString("\n")
                    scrollLogsDown(localQuickLogView)
                }.launchIn(lifecycleScope.invoke())
            // The four fields are read by position, so their order must match the emitted type.
            quickMemoryLogsJob = RepositoryModule.debugRepository.observeMemoryLogs()
                .onEach { (required, available, lowMemory, creativeSkipped) ->
                    requiredMemoryView?.text = required
                    availableMemoryView?.text = available
                    lowMemoryView?.text = lowMemory
                    creativeSkippedView?.text = creativeSkipped
                }.launchIn(lifecycleScope.invoke())
        }
    }

    suspend fun disableQuickLogs() = withContext(Dispatchers.IO) {
        runSuspendIfMainThreadIsHealthy {
            quickLogView.invoke()?.visibility = View.GONE
            quickLogMemoryView.invoke()?.visibility = View.GONE
            quickLogsJob?.cancel()
            quickMemoryLogsJob?.cancel()
            UseCaseModule.clearLogs.invoke(Unit)
        }
    }
}
