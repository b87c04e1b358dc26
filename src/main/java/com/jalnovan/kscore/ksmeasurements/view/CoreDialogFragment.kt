/*
 * Base dialog that makes each subclass supply a CoreViewModel.
 */
package com.jalnovan.kscore.ksmeasurements.view

import androidx.appcompat.app.AppCompatDialogFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel

abstract class CoreDialogFragment : AppCompatDialogFragment() {
    abstract val viewModel: CoreViewModel
}
