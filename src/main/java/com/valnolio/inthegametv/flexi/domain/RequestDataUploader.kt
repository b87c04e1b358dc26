/*
 * Uploads VAST content to the analytics service when the current channel allows it, with the work
 * running on the IO dispatcher. The ad id comes from the first Ad element's id attribute, read
 * with a DOM parser. A regex is tried instead only if parsing throws, and a channel-slug timestamp
 * id is used when neither gives an id. Any exception, including one from the channel check, is
 * swallowed, so callers get no failure signal.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.NetworkManager
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.di.UseCaseModule
import com.valnolio.inthegametv.domain.model.AnalyticsAdEvent
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import java.io.StringReader
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xml.sax.InputSource

internal class RequestDataUploader
{

    private  val defaultMimeType="text/plain"
    suspend fun logVastContent(vastContent: String, campaignId:String?= null,url:String?=null,
                               mimeType:String?=null,contextInternal:ITGContextInternal?=null) {
        withContext(Dispatchers.IO) {
            try {
                // When shouldUploadVast is false, nothing is built or sent.
                if (RepositoryModule.channelRepository.getCurrentChannel().shouldUploadVast()) {
                    // Extract ad ID from VAST content
                    val adId = extractAdIdFromVast(vastContent) ?: generateAdId()
                    // A null, empty or whitespace-only MIME type falls back to text/plain.
                    val mimeTypeFull= if(!mimeType.isNullOrBlank()) mimeType else defaultMimeType
                    val requestBody = AnalyticsAdEvent(
                        content = vastContent,
                        id=adId,
                        mimeType = mimeTypeFull,
                        campaignId = campaignId,
                        url =url
                    )

                    // execute() runs the call synchronously, which is why this sits inside
                    // withContext(Dispatchers.IO). The response is not inspected.
                    NetworkManager.analyticsService.analyticsAdData(requestBody,
                        LibraryModule.gson.toJson(contextInternal)).execute()
                }
            } catch (e: Exception) {
                // Upload failures are ignored
            }
        }
    }


    private fun generateAdId(): String {
        val channel= UseCaseModule.fetchChannelInfo(Unit)
        // The pattern gives eight date digits, a literal T and six time digits after the slug and
        // an underscore. If fetchChannelInfo returns null, the prefix is the text "null".
        return "${channel?.slug}_${LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))}"
    }

    private fun extractAdIdFromVast(vastContent: String): String? =
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Any document containing a DOCTYPE makes parse throw, which sends it to the regex
            // fallback.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            val builder = factory.newDocumentBuilder()
            val doc = builder.parse(InputSource(StringReader(vastContent)))

            val adNodes = doc.getElementsByTagName("Ad")
            when {
                // Only the first Ad element is read. If parsing succeeds but that element has no
                // non-blank id, null is returned without trying the regex, and generateAdId
                // supplies the id.
                adNodes.length > 0 && adNodes.item(0).attributes.getNamedItem("id")?.nodeValue.isNullOrBlank().not() ->
                    adNodes.item(0).attributes.getNamedItem("id")?.nodeValue
                else -> null
            }
        } catch (e: Exception) {
            // Fallback to regex if DOM parsing fails
            extractAdIdWithRegex(vastContent)
        }

    // Example: <Ad id="abc" sequence="1"> gives abc. The id must be the first attribute after Ad,
    // so <Ad sequence="1" id="abc"> does not match.
    private fun extractAdIdWithRegex(vastContent: String): String? =
        Regex("<Ad\\s+id\\s*=\\s*[\"']([^\"']+)[\"']").find(vastContent)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }

}
