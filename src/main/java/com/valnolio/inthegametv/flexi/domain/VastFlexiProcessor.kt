package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.Flexi
import com.valnolio.inthegametv.utils.FlexiUtils

/**
 * Resolves a flexi whose only data entry is `{"key": {"vast": {"path": URL}}}`: the VAST at URL
 * (wrappers followed) carries flexi JSON in the AdParameters of its NonLinear creatives, one flexi
 * per Ad. Any other flexi gives null.
 */
class VastFlexiProcessor(
    private val flexiXMLDataRetriever: FlexiXMLDataRetriever,
    private val processConditions: suspend (String, FlexiPresentation) -> String,
    private val onVastUrl: (url: String, mimeType: String, data: String) -> Unit,
) {

    suspend fun processVastFlexi(flexi: Flexi, presentation: FlexiPresentation): List<Flexi>? {
        if (!flexi.flexiModel.hasVastWrapperRequestOnly()) return null
        val vast = flexi.flexiModel.data?.entrySet()?.first()?.value?.asJsonObject?.getAsJsonObject("vast") ?: return null
        val url = processConditions(vast.get("path").asString, presentation)
        if (!flexiXMLDataRetriever.init(url, mutableMapOf(), presentation.itgContextInternal)) return null
        // Follows the wrappers; the last document loaded is the inline one.
        flexiXMLDataRetriever.processAutomaticVast(
            AutomaticVast.ERROR,
            mutableMapOf(),
            isVastFlexi = true,
            onSendDataMappingFailed = presentation.itgContextInternal
        )
        val document = flexiXMLDataRetriever.sourcesDocument[flexiXMLDataRetriever.sourceUrls.last()]
            ?.takeIf { flexiXMLDataRetriever.isNonLinearDocument(it) } ?: return null
        val flexiJsons = (1..document.getElementsByTagName("Ad").length).mapNotNull {
            flexiXMLDataRetriever.retrivePath(document, "VAST/Ad[$it]/InLine/Creatives/Creative/NonLinearAds/NonLinear/AdParameters")
        }
        flexiXMLDataRetriever.sources.lastOrNull()?.let { onVastUrl(url, "application/xml", it) }
        return flexiJsons.mapNotNull { json ->
            FlexiUtils.parseFlexi(json, url, presentation.itgContextInternal)?.let { model ->
                flexi.copy(flexiModel = model)
            }
        }.ifEmpty { null }
    }
}
