/*
 * Runs one sequence on DeepLinkManager's shared state: emit a link, clear it, set a push id,
 * update the URL and reset.
 */
package com.jalnovan.kscore

import com.jalnovan.kscore.helpers.DeepLinkManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @Test
    fun linkIsHeldWithItsUtmValuesUntilCleared() = runBlocking {
        // DeepLinkManager is used without an instance, so its state can remain from earlier tests.
        DeepLinkManager.reset()
        // The link parameter is percent-decoded into url, and its utm_source and utm_campaign are
        // read out.
        DeepLinkManager.emmitUrl("app://open?link=https%3A%2F%2Fstub.example%2Fshorts%2F7%3Futm_source%3Dpush%26utm_campaign%3Dc1")

        assertEquals("https://stub.example/shorts/7?utm_source=push&utm_campaign=c1", DeepLinkManager.url.value)
        assertEquals("push", DeepLinkManager.utm_source)
        assertEquals("c1", DeepLinkManager.utm_campaign)
        assertFalse(DeepLinkManager.isUrlEmpty())

        DeepLinkManager.clearUrl()
        DeepLinkManager.pushId = 12
        assertTrue(DeepLinkManager.isUrlEmpty())
        // With the URL cleared, a push id alone is enough to make the manager non-empty.
        assertTrue(DeepLinkManager.isNotEmpty())

        DeepLinkManager.updateUrl("stub.example/news/1")
        assertEquals("https://stub.example/news/1", DeepLinkManager.url.value)
        DeepLinkManager.reset()
        assertTrue(DeepLinkManager.isEmpty())
    }
}
