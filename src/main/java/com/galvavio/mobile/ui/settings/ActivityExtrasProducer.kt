/*
 * Gives ViewModel creation extras for a fragment: the supplied producer's result when one is set,
 * otherwise the host activity's defaults.
 */
package com.galvavio.mobile.ui.settings

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityExtrasProducer(
  val extrasProducer: (() -> CreationExtras)?,
  val fragment: Fragment,
) : () -> CreationExtras {
  override fun invoke(): CreationExtras = extrasProducer?.invoke() ?:
      fragment.requireActivity().defaultViewModelCreationExtras
}
