/*
 * Routes remote-control key events between the host and the flexi layer. dispatchKeyEvent only
 * forwards events to FlexiController and never consumes them. handleKeyEventIfNeeded uses the
 * interaction controller's focusable and closable state and the Compose mode flag to decide
 * whether a key is swallowed, handled as back, or used to close a closable activity
 * asynchronously.
 */
package com.valnolio.inthegametv

import android.view.KeyEvent
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.flexi.FlexiController
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ITGKeyController(
    private val flexiController: FlexiController,
    private val interactionController: ITGInteractionController,
    private val lifecycleScope: () -> CoroutineScope
) {

    fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        event?.let { flexiController.receivedKeyEvent(it) }
        // Always false, so the host carries on with its normal dispatch.
        return false
    }

    fun handleBackPressIfNeeded(force: Boolean): Boolean {
        return flexiController.handleBackPressIfNeeded(force).also {
            Logger.d(this::class.java.simpleName, "handleBackPressIfNeeded handled $it")
        }
    }

    private val consumableKeyCodes = listOf(
        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_DPAD_DOWN,
        KeyEvent.KEYCODE_DPAD_UP,
        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER
    )

    fun handleKeyEventIfNeeded(event: KeyEvent?, isComposeUIMode: Boolean): Boolean {
        val isNavigationKeys = event != null && consumableKeyCodes.contains(event.keyCode)
        val anyClosableActivity = interactionController.anyClosableActivity
        val anyFocusableActivity = interactionController.anyFocusableActivity
        Logger.d(
            this::class.java.simpleName,
            "handleKeyEventIfNeeded event=$event,\nisComposeMode=$isComposeUIMode,\nisNavigationKeys=$isNavigationKeys," +
                    "\nanyClosableActivity=$anyClosableActivity,\nanyFocusableActivity=$anyFocusableActivity"
        )

        // Example: outside Compose mode with a focusable flexi, DPAD_LEFT returns true, so the
        // host does not move its own focus; in Compose mode the same key falls to the last branch
        // and returns false.
        return if (!isComposeUIMode && isNavigationKeys && anyFocusableActivity) {
            true
        } else if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            // In Compose mode the flexi controller handles back without forcing; otherwise back
            // counts as consumed whenever a focusable activity exists, and nothing is closed here.
            if (isComposeUIMode) {
                handleBackPressIfNeeded(force = false)
            } else {
                anyFocusableActivity
            }
        } else {
            // Any other key dismisses a closable activity that cannot take focus
            if (!anyFocusableActivity && anyClosableActivity) {
                // The scope provider is called on each use, so the current scope is taken. The
                // close runs asynchronously and the method returns false at once, so the key still
                // reaches the host.
                lifecycleScope().launch(LibraryModule.mainITGDispatcher) {
                    interactionController.closeAll(sendCloseAnalytics = true, ignoreClosable = false)
                }
            }
            false
        }
    }
}
