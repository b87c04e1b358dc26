/*
 * Checks three flexi rules without a screen. The first is how ConditionManager evaluates a list of
 * conditions against arguments that a text resolver has filled in. The second is that
 * FlexiXMLDataRetriever follows a chain of VAST wrappers served by the stub server and rejects a
 * chain longer than five. The third is that a parsed FlexiModel with data comes back equal from a
 * Parcel.
 */
package com.valnolio.inthegametv.flexi

import android.os.Parcel
import com.valnolio.inthegametv.ItgTestStart
import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.ConditionManager
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.flexi.domain.model.FlexiGeneral.Condition
import com.valnolio.inthegametv.flexi.domain.model.FlexiModel
import com.valnolio.inthegametv.utils.FlexiUtils
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class FlexiRulesTest {

    @Test
    fun conditionsCompareTheResolvedArgumentsAndAllMustHold() = runBlocking {
        val model = FlexiUtils.parseFlexi("""{"name":"c","general":{"id":"c"},"items":[]}""", null) { ITGLogger.ITGContextInternal.DEFAULT }!!
        val presentation = FlexiMainComponent.FlexiPresentation(
            Flexi(model, null), null, 0, 0, 0, 0, null,
            estimatePlayerPosition = { 0L }, estimateRelativePosition = { 0L },
        )
        // The resolver turns {score} into 5 and {none} into an empty string, so every condition
        // below compares those resolved values, not the placeholders.
        val manager = ConditionManager { text, _, _ -> text.replace("{score}", "5").replace("{none}", "") }
        suspend fun holds(vararg conditions: Condition) = manager.evaluateCondition(conditions.toList(), presentation)

        assertTrue(holds(Condition("equal", "{score}", "5")))
        // Against a null second argument, equal does not hold for 5.
        assertFalse(holds(Condition("equal", "{score}", null)))
        assertTrue(holds(Condition("notEqual", "{score}", "6")))
        // {none} resolves to an empty string and null holds for it, so an empty resolved value
        // counts as null.
        assertTrue(holds(Condition("null", "{none}", null)))
        assertFalse(holds(Condition("null", "{score}", null)))
        assertTrue(holds(Condition("notNull", "{score}", null)))
        assertFalse(holds(Condition("greater", "{score}", "1")))
        // One failing condition, here notNull on the empty {none}, makes the whole list fail even
        // though the first one holds.
        assertFalse(holds(Condition("equal", "{score}", "5"), Condition("notNull", "{none}", null)))
        // An empty list of conditions holds.
        assertTrue(holds())
    }

    @Test
    fun vastFollowsAtMostFiveWrappers() = runBlocking {
        ItgTestStart.ensure()
        val server = ItgTestStart.server
        // /flexi/chain/1.xml wraps 2.xml ... 6.xml wraps the inline VAST: six wrappers from 1, five from 2.
        (1..6).forEach { n ->
            val next = if (n == 6) "${server.baseUrl}/flexi/vast-inline.xml" else "${server.baseUrl}/flexi/chain/${n + 1}.xml"
            // Answers are registered on the stub server by path, so each HTTP call the retriever
            // makes for a chain page gets this wrapper body.
            server.answers["/flexi/chain/$n.xml"] = StubServer.Answer(
                200, """<VAST version="3.0"><Ad><Wrapper><VASTAdTagURI><![CDATA[$next]]></VASTAdTagURI></Wrapper></Ad></VAST>"""
            )
        }
        suspend fun mediaFile(first: Int): List<String> {
            val retriever = FlexiXMLDataRetriever(NetworkCallExecutorImpl())
            retriever.init("${server.baseUrl}/flexi/chain/$first.xml", emptyMap()) { ITGLogger.ITGContextInternal.DEFAULT }
            // processAutomaticVast follows the wrappers from the page given to init and returns
            // the media file URLs of the inline VAST it reaches.
            return retriever.processAutomaticVast(AutomaticVast.VALUE, emptyMap()) { ITGLogger.ITGContextInternal.DEFAULT }
        }

        // From page 2 there are five wrappers, which is still accepted, and the inline ad's single
        // media file comes back.
        assertEquals(listOf("${server.baseUrl}/flexi/sponsor.mp4"), mediaFile(2))
        // From page 1 the sixth wrapper makes the call throw AutoVastErrorLog.MoreThan5;
        // runCatching keeps the exception so its type can be checked.
        val error = runCatching { mediaFile(1) }.exceptionOrNull()
        assertTrue("$error", error is AutoVastErrorLog.MoreThan5)
    }

    @Test
    fun aFlexiWithDataGoesThroughAParcel() {
        // The path is relative to the working directory of the test run, and parseFlexi gets no
        // URL here.
        val model = FlexiUtils.parseFlexi(File("stubs/server/flexi/data.json").readText(), null) { ITGLogger.ITGContextInternal.DEFAULT }!!
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Rewind to the start before reading, or createFromParcel would read from the end of the
        // written data.
        parcel.setDataPosition(0)
        // Only data is compared, so this checks that data round-trips and nothing else.
        assertEquals(model.data, FlexiModel.CREATOR.createFromParcel(parcel).data)
        parcel.recycle()
    }
}
