/*
 * Lets a fragment react to cast-state changes. Once the player reports ready, it subscribes one
 * observer to the shared cast manager's state, tied to the fragment's view lifecycle. Each
 * non-null state is then passed to an overridable hook.
 */
package com.jalnovan.kscore.ksplayer.controller

import android.annotation.SuppressLint

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback
import com.jalnovan.kscore.ksplayer.helpers.PlayerCastState
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager

@SuppressLint("VisibleForTests")
open class CastSupportFragment : Fragment(), PlayerCallback {

    val castObserver = Observer<PlayerCastState?> {
        if (it != null) onCastState(it)
    }

    open fun onCastState(castState: PlayerCastState) {}

    private fun startObserveCast() {
        // Removing first keeps the same observer from being registered twice if the player becomes
        // ready again.
        stopObserveCast()

        // An exception here, such as requireContext or viewLifecycleOwner throwing when there is
        // no context or view, leaves cast state unobserved.
        try {
            CastManager.getSharedInstance(requireContext()).castState.observe(viewLifecycleOwner, castObserver)
        } catch(e: Exception) {
        }
    }

    private fun stopObserveCast() {
        try {
            CastManager.getSharedInstance(requireContext()).castState.removeObserver(castObserver)
        } catch(e: Exception) {
        }
    }

    override fun onPlayerReady() {
        super.onPlayerReady()
        startObserveCast()
    }
}
