package com.galvavio.mobile.ui.lobby

import com.galvavio.mobile.ui.AppTestStart
import com.galvavio.mobile.ui.AppTestStart.awaitTrue
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.lobby.models.ui.OutbrainItemUi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Outbrain rows: each widget's recommendations, fetched through OutBrainData for the page's
 * article URL, fill its rows (the first big, paid ones marked); reaching the footer's end loads
 * its next page.
 */
@RunWith(RobolectricTestRunner::class)
class OutbrainTest {

    @Test
    fun widgetRowsFilledWithPaidMarkedAndFooterPagesOnScroll() {
        val home = HomePageDriver.start()
        home.awaitItem { it is OutbrainItemUi && !it.isFooter }
        home.awaitItem { it is OutbrainItemUi && it.isFooter }
        fun rows() = home.fragment.hpAdapter.currentList.filterIsInstance<OutbrainItemUi>()
        val widget = rows().filter { !it.isFooter }
        assertEquals(listOf("Recommended story one", "Sponsored story two", "Recommended story three"), widget.map { it.title })
        assertEquals(listOf(true, false, false), widget.map { it.isBig })
        assertEquals(listOf(false, true, false), widget.map { it.isPaid })
        assertEquals("Stand-in Sponsor", widget[1].source)
        assertTrue(AppTestStart.server.requestsTo("/site/home").any { it.query.orEmpty().contains("widgetId=WID_HP") })

        // The paid row shows the sponsored label.
        val paid = home.holderOf { it == widget[1] }.itemView
        assertTrue(paid.findViewById<android.view.View>(R.id.out_brain_paid)!!.isShown)

        // Scrolling to the footer's last row asks for its next page, appended below.
        val footerCount = rows().count { it.isFooter }
        home.holderOf { it == rows().last() }
        awaitTrue { rows().count { it.isFooter } > footerCount }
        assertFalse(AppTestStart.server.requestsTo("/site/home").none { it.query.orEmpty().contains("idx=2") })
    }
}
