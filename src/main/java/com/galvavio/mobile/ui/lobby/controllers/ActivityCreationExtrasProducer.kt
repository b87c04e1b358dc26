package com.galvavio.mobile.ui.lobby.controllers

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Provides a [CreationExtras] instance bound to the Activity's lifecycle.
 *
 * This is used when creating ViewModels in Fragments to ensure the ViewModel is scoped
 * to the Activity rather than the Fragment's view lifecycle.
 *
 * @param extrasProducer Optional producer whose result is used when it is not null.
 * @param fragment The fragment from which the activity's CreationExtras is obtained.
 */
internal class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Function0<CreationExtras?> {
  /**
   * The activity is read only on the fallback path, where requireActivity throws if the fragment
   * is detached.
   */
  override fun invoke(): CreationExtras {
    // extrasProducer returns a non-null value, so the activity defaults apply only when no
    // producer was given.
    return extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
  }
}
