/*
 * A shorts feed screen built on BaseFeedFragment that takes an initial short item URL and a feed
 * URL from its arguments, listens for deep links containing "shorts", and skips the base page load
 * while either kind of link is pending. Once the view exists, it hides the header, restyles the
 * back arrow, logo and skeleton, and collects page-view, external-link and auto-scroll events from
 * FeedFragmentVM. It may also start a preloaded interstitial, whose results are observed on the
 * view lifecycle owner. isInterstitialActive records whether that observer and the shared
 * interstitial state still need resetting in onDestroyView, and from onStart the mute flag is
 * relayed to the current view holder.
 */
package com.galvavio.mobile.ui.shorts

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.advertising.InterstitialStatus
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.feed.FeedFragmentVM
import com.galvavio.mobile.ui.header.HeaderVisibility
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.splash.InterstitialResult
import com.galvavio.mobile.ui.splash.MyApplication
import com.galvavio.mobile.ui.viewmodel.MainViewModel
import com.melbera.mako.VOD.utils.ChromeTabApi
import com.jalnovan.kscore.feed.view.BaseFeedFragment
import com.jalnovan.kscore.helpers.DeepLinkManager
import com.jalnovan.kscore.helpers.Utils.isNotEmpty
import com.jalnovan.kscore.interstitial.State
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModelFactory
import kotlinx.coroutines.launch

class FeedFragment : BaseFeedFragment() {

    /**
     * Empty unless the arguments carry "short_item_url". While non-blank, it blocks the base page
     * load and is opened as a deep link each time the view is created.
     */
    private var shortItemUrl = ""
    private var feedUrl: String? = null
    private val coreFeedViewModel: CoreViewModel by activityViewModels()
    /**
     * Set only when a ready interstitial was requested and its observer attached; cleared on a
     * terminal result or in onDestroyView.
     */
    private var isInterstitialActive = false
    /**
     * Read once in onCreate, before the deep-link flow is collected, so it reflects only a URL
     * that was already pending at creation.
     */
    private var hasDeepLinkOnStart = false
    // A single instance, so observing it again for the same view owner adds no second observer.
    private val muteObserver = Observer<Boolean?> {
        it?.let {
            currentVH?.handleVolume(it)
        }
    }

    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * The factory reads mainViewModel and the application's repositories, so it runs lazily on
     * first access, after the fragment is attached to its activity.
     */
    override val viewModel: FeedFragmentVM by viewModels {
        CoreViewModelFactory(mainViewModel.isMute,
            (requireActivity().application as MyApplication).feedLocalRepo,
            (requireActivity().application as MyApplication).reactionLocalRepo
        )
    }

    // The page is not loaded here when a deep link or a specific short item is going to be opened
    override val shouldGetPage: Boolean
        get() = super.shouldGetPage && !hasDeepLinkOnStart && shortItemUrl.isBlank()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hasDeepLinkOnStart = !DeepLinkManager.isUrlEmpty()
        arguments?.let {
            feedUrl = it.getString("feedUrl")
            shortItemUrl = it.getString("short_item_url").orEmpty()
        }

        lifecycleScope.launch {
            // Collection runs while the fragment is at least CREATED, so deep links also arrive
            // while no view exists. Clearing shortItemUrl first stops onViewCreated from reopening
            // the argument URL over the newer link.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                DeepLinkManager.url.collect{
                    if (it.isNotBlank() && it.contains("shorts")){
                        shortItemUrl = ""
                        handleDeepLink(it)
                    }
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Only non-empty page-view values are forwarded to coreViewModel; empty states are
            // ignored.
            viewModel.pageState.collect { state ->
                if (state.domoPageView.isNotEmpty()) {
                    coreViewModel.setDomoPageView(state.domoPageView)
                }
            }
        }

        // The argument URL goes through the same handleDeepLink path as incoming deep links.
        if (shortItemUrl.isNotBlank()) {
            viewLifecycleOwner.lifecycleScope.launch {
                handleDeepLink(shortItemUrl)
            }
        }



        // Hidden for this screen and made visible again in onDestroyView.
        MainConfig.main.header.setHeaderPosition(HeaderVisibility.INVISIBLE)

        setBlueSkeleton()
        positionBackArrow()
        centerTopLogo()

        onPageLoaded()

        with(requireActivity() as MainActivity) {
            adContainer.visibility = View.GONE
            // Posting defers the colour switch to a later main-thread message on the bottom
            // navigation view.
            bottomNavigationView.post {
                switchNavigationBarColor(
                    false
                )
            }
            setBottomNavigationLayoutEnabled(true)

        }

        binding.back.setOnClickListener {
            onBackPressedCallback?.handleOnBackPressed()
        }

        loadInterstitial()

        viewLifecycleOwner.lifecycleScope.launch {
            // Bound to the view lifecycle, so both collectors stop when the view is destroyed and
            // restart with a new view.
            repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.externalLinkFeed.collect {
                        if (it.isNotBlank()) {
                            ChromeTabApi().openLinkInChromeTab(requireContext(), it)
                        }
                    }
                }
                launch {
                    // Each event first reports the current item as auto-swiped, then
                    // smooth-scrolls the list to the emitted position.
                    viewModel.scrollNextEvent.collect {
                        currentVH?.reportAutoSwipe()
                        binding.feedRecyclerView.smoothScrollToPosition(it)
                    }
                }
            }
        }
    }

    private fun loadInterstitial() {
        if (MainConfig.main.feedInterstitialOn()) {
            // Nothing happens unless the feed interstitial flag is on and an ad is already
            // preloaded. The flag is set before observing so onDestroyView knows to clean up.
            if (InterstitialManager.getInstance().hasInterstitialReady()) {
                isInterstitialActive = true
                val iu = DFP(MainConfig.main.preloadInterstitialIu)
                // Clearing this owner's observers first keeps a single result handler even if this
                // runs again for the same view.
                InterstitialManager.getInstance().interstitialStateLiveData.removeObservers(
                    viewLifecycleOwner
                )
                InterstitialManager.getInstance().interstitialStateLiveData.observe(
                    viewLifecycleOwner
                ) { result: InterstitialResult? ->
                    handleInterstitialResult(result)
                }

                InterstitialManager.getInstance()
                    .createInterstitial(iu, requireActivity(), "", true)
            }
        }
    }

    private fun handleInterstitialResult(result: InterstitialResult?) {
        result?.let {
            when (it.status) {
                // Ready and shown ads both mark the shared interstitial state as on screen.
                InterstitialStatus.READY, InterstitialStatus.SHOW -> {
                    com.jalnovan.kscore.interstitial.InterstitialManager.updateInterstitialState(State.onScreen)
                }

                // Any terminal status detaches the observer and resets the shared state, but only
                // CLOSED calls playCurrent; a failed, timed-out or missing ad does not restart
                // playback here.
                InterstitialStatus.CLOSED, InterstitialStatus.FAILED, InterstitialStatus.TIMEOUT, InterstitialStatus.NO_AD -> {
                    isInterstitialActive = false
                    InterstitialManager.getInstance().interstitialStateLiveData.removeObservers(
                        viewLifecycleOwner
                    )
                    com.jalnovan.kscore.interstitial.InterstitialManager.updateInterstitialState(State.unknown)

                    if (it.status == InterstitialStatus.CLOSED) {
                        playCurrent()
                    }
                }

                else -> {

                }
            }
        }
    }

    /**
     * Besides the base handling, the activity-scoped ads report state is reset once the
     * interstitial is gone and a page view is available.
     */
    override fun onInterstitialDismissedAndDomoPageViewReady() {
        super.onInterstitialDismissedAndDomoPageViewReady()
        coreFeedViewModel.resetAdsReportState()
    }

    override fun onStart() {
        super.onStart()
        // Called on every start, relying on the single muteObserver instance; null mute values are
        // skipped by the observer.
        mainViewModel.isMute.observe(viewLifecycleOwner, muteObserver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleanup runs only if an interstitial was started and no terminal result arrived, so the
        // shared state is not left on screen after the view goes.
        if (isInterstitialActive) {
            InterstitialManager.getInstance().interstitialStateLiveData.removeObservers(
                viewLifecycleOwner
            )
            com.jalnovan.kscore.interstitial.InterstitialManager.updateInterstitialState(State.unknown)
            isInterstitialActive = false

        }
        MainConfig.main.header.setHeaderPosition(HeaderVisibility.VISIBLE)

    }

    private fun positionBackArrow() {
        binding.back.apply {
            setImageResource(R.drawable.arrow_back)
            updateLayoutParams<ViewGroup.MarginLayoutParams> {
                marginStart = getDp(18)
                marginEnd = getDp(18)
            }
        }
        // The arrow shows when "from_hp" is true or absent, since the default is true; only an
        // explicit false hides it.
        binding.back.visibility = if (arguments?.getBoolean("from_hp", true) == true) View.VISIBLE else View.GONE
    }

    /**
     * If the logo's params are not ConstraintLayout params, the safe cast yields null and nothing
     * changes. Otherwise the logo is pinned to the parent's top-start, 50dp down, 16dp in and 20dp
     * tall.
     */
    private fun centerTopLogo() {
        (binding.logo.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            topMargin = getDp(50)
            marginStart = getDp(16)
            marginEnd = 0
            height = getDp(20)
        }?.let {
            binding.logo.layoutParams = it
            binding.logo.requestLayout()
        }
    }

    /**
     * The pixel value is truncated, not rounded: 18dp at density 2.75 gives 49.5, which becomes
     * 49.
     */
    private fun getDp(dp: Int): Int =
        (dp * resources.displayMetrics.density).toInt()

    /**
     * Recolours the loading skeleton's background and tints its image placeholder.
     */
    private fun setBlueSkeleton() {
        binding.skeletonBG.setBackgroundColor(
            ContextCompat.getColor(requireContext(), R.color.mini_player_background)
        )
        binding.imageSkeleton.setColorFilter(
            ContextCompat.getColor(requireContext(), R.color.black_transparent)
        )
    }
}
