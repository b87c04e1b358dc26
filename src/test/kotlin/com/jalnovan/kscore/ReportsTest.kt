/*
 * Checks that report calls on CoreViewModel end up as JSON posts to the event endpoints of the
 * test server, with fields taken from the page, the app and device context, and the event schema.
 * Each test first counts the requests already made to its endpoint. awaitPost then returns the
 * first post past that count, so posts left by other tests are never read.
 */
package com.jalnovan.kscore

import com.jalnovan.kscore.KsTestStart.awaitPost
import com.jalnovan.kscore.KsTestStart.server
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReportsTest {

    @Before
    fun start() {
        // Answers set by an earlier test are cleared before the client starts, so no test inherits
        // another's overridden paths.
        server.answers.clear()
        KsTestStart.start()
    }

    @Test
    fun clickReportGoesToSchemaEndpointWithCommonFieldsAndErrorValueForMissingMandatory() {
        // This count is the baseline, and awaitPost below waits for the first click post after it.
        val before = server.requestsTo("/ks/events/click").size
        val pageView = JSONObject().put("item_id", "page-9").put("channel_id", "news").put("channel_depth", 2).put("content_type", "lobby")
        CoreViewModel().reportClick("""{"click_type": "teaser", "clicked_item_url": "https://stub.example/a b"}""", pageView)

        val report = awaitPost("/ks/events/click", before)
        assertEquals("click", report.getString("event_name"))
        assertEquals("stub-app", report.getString("app_id"))
        assertEquals("page-9", report.getString("item_id"))
        // The URL is sent form-encoded: ':' and '/' become %3A and %2F, and the space becomes '+'.
        assertEquals("https%3A%2F%2Fstub.example%2Fa+b", report.getString("clicked_item_url"))
        assertTrue(report.getString("click_id").isNotBlank())
        // clicked_item_id is mandatory and missing: the schema's error_value is sent.
        assertEquals("missing", report.getString("clicked_item_id"))
        assertEquals("Android", report.getJSONObject("device_data").getString("device_os"))
        assertEquals("Stub City", report.getString("ip_city"))
        assertTrue(report.getString("visit_id").isNotBlank())
    }

    @Test
    fun pageRequestReturnsPageAndReportsItsPageView() = runBlocking {
        val before = server.requestsTo("/ks/events/page_view").size
        val viewModel = CoreViewModel()
        val response = viewModel.getPageWithResponse("${server.baseUrl}/ks/page.json")

        // The cast fails the test if the answer is not a JSON object response.
        assertEquals("item-1", ((response as NetworkResponse.ResponseJSONObject).response)
            .getJSONArray("items").getJSONObject(0).getString("vcmId"))
        val report = awaitPost("/ks/events/page_view", before)
        assertEquals("page_view", report.getString("event_name"))
        assertEquals("page-1", report.getString("item_id"))
        assertEquals("https%3A%2F%2Fstub.example%2Fnews%2Fpage+1", report.getString("page_url"))
        // is_blocked_content holds the value for the device's region.
        assertEquals(if (KsCoreManager.isAbroad) 1 else 0, report.getInt("is_blocked_content"))
        // Only the length is checked: 36 characters, the length of a hyphenated UUID string.
        assertEquals(report.getString("last_pv_req_id").length, 36)
    }
}
