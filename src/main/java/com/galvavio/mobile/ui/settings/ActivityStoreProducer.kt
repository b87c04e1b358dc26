package com.galvavio.mobile.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

/**
 * Hands out the host activity's ViewModelStore, so ViewModels kept there are shared with it.
 */
internal class ActivityStoreProducer(val fragment: Fragment) : () -> ViewModelStore {
  override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
