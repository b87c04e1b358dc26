package com.galvavio.mobile.ui.lobby.controllers

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Provides a [ViewModelProvider.Factory] instance bound to the Activity's lifecycle.
 *
 * This is used when creating ViewModels in Fragments to ensure the ViewModel is scoped
 * to the Activity rather than the Fragment's view lifecycle.
 *
 * @param fragment The fragment from which the activity's ViewModelProvider.Factory is obtained.
 */
internal class ActivityViewModelFactoryProducer(
    val fragment: Fragment
) : Function0<ViewModelProvider.Factory?> {
  /**
   * This is the activity's default factory, which matches the activity store used by
   * ActivityViewModelStoreProducer. requireActivity throws IllegalStateException when the fragment
   * is detached.
   */
  override fun invoke(): ViewModelProvider.Factory {
    return fragment.requireActivity().defaultViewModelProviderFactory
  }
}
