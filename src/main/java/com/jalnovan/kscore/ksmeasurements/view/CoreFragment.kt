/*
 * An abstract base fragment that ties a screen to the shared interstitial flow. While the fragment
 * is resumed, it collects InterstitialManager's global state and its own view model's page state.
 * It turns each state change into load, timer and reset calls, plus abstract callbacks that
 * subclasses implement. Subclasses set up the page (targeting values, whether to load or display)
 * through the update and should methods, which only forward to viewModel. The interstitial
 * collector ignores every event until registerToInterstitial sets the page's registration flag.
 */
package com.jalnovan.kscore.ksmeasurements.view

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.interstitial.InterstitialManager
import com.jalnovan.kscore.interstitial.InterstitialReportFactory
import com.jalnovan.kscore.interstitial.State
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import kotlinx.coroutines.launch
import org.json.JSONObject

abstract class CoreFragment : Fragment(), OnAppBackgroundListener {
    val coreViewModel: CoreViewModel by activityViewModels()
    var onBackPressedCallback: OnBackPressedCallback? = null

    abstract val viewModel: CoreViewModel
    abstract fun initInterstitial()
    abstract fun onInterstitialOnScreen(domoReport: JSONObject)
    abstract fun onInterstitialLoading()
    abstract fun onInterstitialReady()
    abstract fun onInterstitialError(domoReport: JSONObject)
    abstract fun onInterstitialDismissed()
    abstract fun onInterstitialDismissedAndDomoPageViewReady()
    /**
     * Reads the current value of the global state flow, so the answer reflects the shared manager
     * at the moment of the call, not this page alone.
     */
    fun isInterstitialLoading(): Boolean = InterstitialManager.interstitialState.value.state == State.loading
    fun isInterstitialOnScreen(): Boolean =
        InterstitialManager.interstitialState.value.state == State.onScreen

    fun isRegisteredToInterstitialManager(): Boolean = viewModel.pageState.value.isRegisteredToInterstitialManager
    fun isFirstLoad(): Boolean = viewModel.pageState.value.isFirstLoad
    fun isAfterInterstitial(): Boolean = viewModel.pageState.value.isAfterInterstitial

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                InterstitialManager.interstitialState.collect {
                    Log.d("interstitialState", "interstitialState = $it ")
                    // Collection continues while the page is unregistered, so a later registration
                    // takes effect on the next emission without restarting the collector.
                    if (!isRegisteredToInterstitialManager()) return@collect
                    when (it.state) {
                        State.unknown -> {
                            // Loads only if this page has not already passed an interstitial, no
                            // ad is held, and the page asks for one.
                            if (!isAfterInterstitial() && !InterstitialManager.hasInterstitial && viewModel.pageState.value.shouldLoadInterstitial) {
                                InterstitialManager.loadInterstitial(
                                    viewModel.pageState.value.makoCatDFP,
                                    context = requireContext()
                                )
                            }
                        }

                        State.loading -> {
                            if (!isAfterInterstitial()) {
                                // The check stops repeated loading emissions from restarting a
                                // timer that is already running.
                                if (InterstitialManager.timerIsRunning.not()) {
                                    InterstitialManager.startTimer()
                                }

                                onInterstitialLoading()
                            }
                        }

                        State.ready -> {
                            // A ready state that carries a null ad is ignored, so
                            // onInterstitialReady never fires without an ad.
                            if (viewModel.pageState.value.shouldDisplayInterstitial && !isAfterInterstitial()) {
                                if (it.interstitialAd != null) {
                                    onInterstitialReady()
                                }
                            }
                        }

                        State.onScreen -> {
                            val domoReport =
                                InterstitialReportFactory.getReport(it.interstitialAd, it.reportValues)
                            onInterstitialOnScreen(domoReport)
                        }

                        State.dismissed -> {
                            // The interstitial was dismissed.
                            shouldDisplayInterstitial(false)
                            updateIsAfterInterstitial(true)
                            InterstitialManager.updateInterstitialState(State.unknown)

                            onInterstitialDismissed()

                            // reload the interstitial, as it was used already.
                            if (viewModel.pageState.value.shouldLoadInterstitial && !InterstitialManager.hasInterstitial) {
                                // Unlike the other load calls, this one passes an explicit second
                                // argument.
                                InterstitialManager.loadInterstitial(
                                    viewModel.pageState.value.makoCatDFP,
                                    0L,
                                    requireContext()
                                )
                            }
                        }

                        State.error -> {
                            // An error occurred: try to load again, then report the error.
                            if (viewModel.pageState.value.shouldLoadInterstitial && !isAfterInterstitial() && !InterstitialManager.hasInterstitial) {
                                // The retry runs before updateIsAfterInterstitial(true) on
                                // purpose. Once that flag is set, the isAfterInterstitial check
                                // here would block the load.
                                InterstitialManager.loadInterstitial(
                                    viewModel.pageState.value.makoCatDFP,
                                    context = requireContext()
                                )
                            }

                            shouldDisplayInterstitial(false)
                            updateIsAfterInterstitial(true)
                            InterstitialManager.updateInterstitialState(State.unknown)

                            // Unlike the onScreen branch, the report is built from the report
                            // values alone, with no ad.
                            val domoReport = InterstitialReportFactory.getReport(it.reportValues)

                            onInterstitialError(domoReport)
                        }
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.pageState.collect {
                    Log.d("checkPageState", "pageState = $it ")

                    if (it.isAfterInterstitial && Utils.isNotEmpty(it.domoPageView)) {

                        // Fires on every page state emission that meets both conditions, not only
                        // the first one.
                        onInterstitialDismissedAndDomoPageViewReady()

                    }
                }
            }
        }

        // The back callback is registered in onCreate and removed in onDestroy, so it spans the
        // fragment's whole life rather than its view's.
        addToBackPress()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The app-background listener is paired with the view lifecycle and removed in
        // onDestroyView.
        KsApplication.addOnAppBackgroundListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so subclasses set up the interstitial again each time the fragment
        // becomes visible.
        initInterstitial()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the callback that onBackPressed disables before it re-dispatches.
        onBackPressedCallback?.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // After the first stop, isFirstLoad reports false for the rest of this view model's life.
        viewModel.updateNotFirstLoad()
        if (DeepLinkManager.isEmpty()) {
            DeepLinkManager.reset()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        KsApplication.removeOnAppBackgroundListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        removeFromBackStack()
    }

    open fun addToBackPress() {
        activity?.let { fragmentActivity ->
            onBackPressedCallback = fragmentActivity.onBackPressedDispatcher.addCallback(this) {
                // While KsCoreManager is not ready, the enabled callback still consumes the press
                // but does nothing with it.
                if (KsCoreManager.isReady()) {
                    onBackPressed()
                }
            }
        }
    }

    open fun removeFromBackStack() {
        onBackPressedCallback?.remove()
    }

    open fun onBackPressed() {
        viewModel.reportFabricatedClick(getString(R.string.common_navbar), getString(R.string.back_tag))
        // Disabling first makes the dispatcher hand the re-dispatched press to the next handler
        // instead of looping back here.
        onBackPressedCallback?.isEnabled = false
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    fun updateMakoCatDFP(makoCatDFP: MakoCatDFP) {
        viewModel.updateMakoCatDFP(makoCatDFP)
    }

    fun updateCustParams(custParams: String) {
        viewModel.updateCustParams(custParams)
    }

    fun updateIu(iu: String) {
        viewModel.updateIu(iu)
    }

    fun updateChannelVcmId(channelVcmId: String) {
        viewModel.updateChannelVcmId(channelVcmId)
    }

    fun shouldLoadInterstitial(shouldLoad: Boolean) {
        viewModel.shouldLoadInterstitial(shouldLoad)
    }

    fun shouldDisplayInterstitial(shouldDisplay: Boolean) {
        viewModel.shouldDisplayInterstitial(shouldDisplay)
    }

    fun updateIsAfterInterstitial(isAfterInterstitial: Boolean) {
        viewModel.updateIsAfterInterstitial(isAfterInterstitial)
    }

    fun registerToInterstitial() {
        // The guard prevents double registration, so a second call is a no-op.
        if (!viewModel.pageState.value.isRegisteredToInterstitialManager) {
            viewModel.registerToInterstitial()
            // The nudge is sent only when resumed, because the interstitial collector runs only in
            // that state. Otherwise the next resume restarts collection, which picks up the
            // current state.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                InterstitialManager.nudgeInterstitial()
            }
        }
    }

    fun unregisterFromInterstitial() {
        viewModel.unregisterFromInterstitial()
    }

    /**
     * A suspend function, so it must be called from a coroutine such as lifecycleScope.
     */
    suspend fun getPreloadByUrl(url: String): Boolean {
        return viewModel.getPreloadByUrl(url)
    }
}
