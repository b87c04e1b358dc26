/*
 * Collects the home page view model's UI state flow and switches the fragment's views between an
 * animated placeholder, the item list and an error toast. Loading shows the placeholder, hides the
 * list and starts an alpha animation on each placeholder child. Success stops the refresh spinner
 * and hands the items to submitHomePageItems in a view-lifecycle coroutine. Error clears
 * restartHeroAfterRefresh, removes the sticky banner and shows a no-internet toast. collect
 * suspends until the flow completes or its coroutine is cancelled, so callers must run it inside a
 * coroutine.
 */
package com.galvavio.mobile.ui.lobby.controllers

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.models.ui.HomePageUiState
import com.galvavio.mobile.ui.lobby.models.ui.MainItemNewsUi
import kotlinx.coroutines.launch

internal class HomePageUiStateCollector(
    val fragment: HomePageFragment
) {
    suspend fun collect() {
        fragment.mainViewModel.uiState.collect { state ->
            when (state) {
                is HomePageUiState.Loading -> {
                    fragment.binding.hpPlaceholder.root.visibility = View.VISIBLE
                    fragment.binding.recyclerView.visibility = View.GONE
                    fragment.binding.swipeRefreshLayout.isRefreshing = false
                    val linearLayout: LinearLayout = fragment.binding.hpPlaceholder.rootView
                    for (i in 0 until linearLayout.childCount) {
                        // A new Animation is loaded for each child so that every view runs its own
                        // instance.
                        val animation: Animation = AnimationUtils.loadAnimation(
                            linearLayout.context,
                            R.anim.alpha
                        )
                        val view: View = linearLayout.getChildAt(i)
                        view.startAnimation(animation)
                    }
                }
                is HomePageUiState.Success -> {
                    fragment.binding.swipeRefreshLayout.isRefreshing = false
                    // Picks the first news item in the list, or null when the list has none.
                    val item = state.items.filterIsInstance<MainItemNewsUi>().firstOrNull()
                    // Reading the placeholder's visibility before the list is submitted tells
                    // whether this Success directly follows a Loading state.
                    val isLoading = fragment.binding.hpPlaceholder.root.visibility == View.VISIBLE
                    // Update UI with received items
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        // Launched in the view lifecycle scope, so the submission is cancelled if
                        // the fragment's view is destroyed.
                        submitHomePageItems(fragment,
                            isLoading,
                            state.items,
                            state,
                            item,
                        )
                    }
                }
                is HomePageUiState.Error -> {
                    fragment.restartHeroAfterRefresh = false
                    fragment.binding.swipeRefreshLayout.isRefreshing = false
                    fragment.removeStickyBanner()
                    Toast.makeText(
                        fragment.mainActivity,
                        fragment.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
}
