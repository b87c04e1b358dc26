/*
 * Shows flexi units through FlexiHost and checks what their buttons and conditions do. A button
 * click writes to FlexiStorage, opens a URL, swaps and hides texts, and posts timed messages; a
 * close action ends the flexi and removes its views. FlexiStorage values set before display decide
 * whether a gated flexi shows.
 */
package com.valnolio.inthegametv.flexi

import android.view.View
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.domain.FlexiStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlexiActionsTest {

    @Test
    fun buttonActionsRunAndCloseEndsTheFlexi() {
        val host = FlexiHost()
        host.display("actions.json")
        host.await { host.visibleTexts().contains("Red") }

        // The click goes to the button's child view, because that is the view that handles it.
        host.find<FlexiButtonComponent>("pick").childComponent.performClick()

        host.await { host.visibleTexts().contains("Thanks!") && !host.visibleTexts().contains("Pick one") }
        host.await { host.messages.containsAll(listOf("announced", "tick 1", "tick 2", "counted")) }
        assertEquals("red", FlexiStorage.get("pick"))
        assertEquals(listOf("https://example.org/red"), host.urls)
        assertEquals(View.GONE, host.find<View>("title").visibility)
        // An empty list shows that no relayout ran off the main thread during the actions.
        assertEquals(emptyList<String>(), host.offMainRelayouts)

        host.find<FlexiButtonComponent>("done").childComponent.performClick()
        // The flexi is over only once a close is recorded and the controller holds no flexi.
        host.await { host.closed.isNotEmpty() && !host.controller.hasFlexi }
        // Cleaning the unit removes its hidden title too, so no later tag search finds it.
        host.await { host.renderer.findViewWithTag<View>("done") == null }
        assertNull(host.renderer.findViewWithTag<View>("title"))
    }

    @Test
    fun conditionsGateTheFlexi() {
        val host = FlexiHost()
        // With "blue" stored the condition fails: the display job completes but no flexi is kept.
        FlexiStorage.set("pick", "blue")
        host.display("gated.json")
        host.await { host.controller.displayFlexiJob?.isCompleted == true }
        assertFalse(host.controller.hasFlexi)

        FlexiStorage.set("pick", "red")
        host.display("gated.json")
        host.await { host.visibleTexts().contains("Red team offer") }
    }
}
