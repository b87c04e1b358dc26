package com.galvavio.mobile.ui.lobby.controllers

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * A producer of [ViewModelStore] instances tied to the activity lifecycle.
 *
 * This class is used to provide a [ViewModelStore] shared with the Activity, ensuring that
 * ViewModels attached to this store remain valid for the entire lifecycle of the Activity.
 *
 * @param fragment The fragment from which the activity's [ViewModelStore] is obtained.
 */
internal class ActivityViewModelStoreProducer(
    val fragment: Fragment
) : Function0<ViewModelStore?> {
  /**
   * requireActivity throws IllegalStateException when the fragment is not attached. The store is
   * the activity's, so its ViewModels outlive the fragment.
   */
  override fun invoke(): ViewModelStore {
    return fragment.requireActivity().viewModelStore
  }
}
