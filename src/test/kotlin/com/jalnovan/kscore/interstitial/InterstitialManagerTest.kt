/*
 * Loads an interstitial from a background coroutine in a setup where no ad is found. It then
 * checks that the manager's state flow settles on error, with no ad held and no timer running. The
 * report built from the state's values must carry the SDK's NO_FILL code and the ad unit path.
 * reset runs before the load so state from earlier loads does not leak in.
 */
package com.jalnovan.kscore.interstitial

import androidx.test.core.app.ApplicationProvider
import com.jalnovan.kscore.KsTestStart
import com.jalnovan.kscore.KsTestStart.awaitTrue
import com.jalnovan.kscore.helpers.MakoCatDFP
import com.jalnovan.kscore.ksplayer.helpers.ActionReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialManagerTest {

    @Test
    fun aLoadThatFindsNoAdEndsInErrorWithTheSdkErrorAndNoTimer() {
        KsTestStart.start()
        InterstitialManager.reset()
        val load = CoroutineScope(Dispatchers.Default).launch {
            InterstitialManager.loadInterstitial(MakoCatDFP(iu = "/6499/stub/interstitial"), 5000, ApplicationProvider.getApplicationContext())
        }
        // The job finishing is not enough on its own, since the state may still read loading; the
        // wait needs both.
        awaitTrue { load.isCompleted && InterstitialManager.interstitialState.value.state != State.loading }

        val state = InterstitialManager.interstitialState.value
        assertEquals(State.error, state.state)
        assertFalse(InterstitialManager.hasInterstitial)
        assertFalse(InterstitialManager.timerIsRunning)
        val report = InterstitialReportFactory.getReport(state.reportValues)
        assertEquals("error", report.getString("action"))
        assertEquals("NO_FILL", report.getString("error_code"))
        assertEquals("/6499/stub/interstitial", report.getString("ad_unit_name"))
    }
}
