/*
 * Loads display.json from the stub server through FlexiHost, which shows it with a real
 * FlexiController and FlexiRenderer. It then checks three things: what ends up on screen, what the
 * controller reports to its host and to analytics, and that the relayout after a resize stays on
 * the main thread.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.components.display.FlexiImageComponent
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlexiDisplayTest {

    @Test
    fun flexiFromJsonIsShownWithLabelsButtonImageAndList() {
        val host = FlexiHost()
        host.display("display.json")

        // await runs the main looper until all four texts are visible, and fails after 10 s with
        // the texts that are on screen.
        host.await { host.visibleTexts().containsAll(listOf("Which colour wins?", "Vote now", "Blue", "Green")) }
        assertTrue(host.find<FlexiButtonComponent>("vote").isFocusableChild)
        host.find<FlexiImageComponent>("logo")
        // The host hears of the flexi and the impression goes to analytics.
        host.await { host.showing.isNotEmpty() && host.analytics.any { it.second == "impression" } }
        assertEquals("quiz-night", host.controller.flexiPresentation?.flexi?.flexiModel?.general?.id)
        assertTrue(host.controller.hasFlexi)
        // The relayout after a resize is asked for on the main thread.
        val resize = host.controller.doResize(host.controller.flexiPresentation!!)
        host.await { resize.isCompleted }
        // offMainRelayouts records the thread name of each requestLayout on the root that came
        // from off the main looper, so an empty list means doResize relayouted only on main.
        assertEquals(emptyList<String>(), host.offMainRelayouts)
    }
}
