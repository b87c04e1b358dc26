/*
 * Runs the HTTP requests described by DynamicRequest and turns their responses into values for the
 * caller's callbacks. performVastRequest fetches one VAST document and builds a fixed JSON object
 * from it: duration, mediaFile, clickThrough and trackingEvents. performRequest maps a JSON or XML
 * response through the request's JSONPath or XPath mapping. Both go through makeRequest, which
 * fills in variables, builds the OkHttp request and reuses a document the retriever already holds
 * for the same processed URL. Failures are reported to ITGLogger with numeric codes, and each
 * caller chooses whether to rethrow the exception or turn it into a Boolean result.
 */
package com.valnolio.inthegametv.flexi.domain.request

import android.os.Parcelable
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.addITGContext
import com.valnolio.inthegametv.flexi.FlexiMainComponent
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction
import com.valnolio.inthegametv.flexi.domain.variable.VariableManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.w3c.dom.Document
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import java.io.StringReader
import java.net.SocketException
import java.net.SocketTimeoutException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

/**
 * Storage, action handling and variable substitution all come in as constructor callbacks. The
 * suspend callbacks take the presentation the request belongs to. uploadRequestDataIfNeeded is not
 * suspend and receives the URL, a content-type label and the raw response text.
 */
class RequestManager(
    private val flexiXMLDataRetriever: FlexiXMLDataRetriever,
    private val handleActions : suspend (List<FlexiAction>?, FlexiMainComponent.FlexiPresentation) -> Unit,
    private val saveJsonResult : suspend (Map<String, JsonElement>, FlexiMainComponent.FlexiPresentation) -> Unit,
    private val saveXMLResult : suspend (Map<String, List<String>>, FlexiMainComponent.FlexiPresentation) -> Unit,
    private val processVariables : suspend (String, FlexiMainComponent.FlexiPresentation) -> String,
    private val uploadRequestDataIfNeeded: (String, String, String?) -> Unit
) {

    /**
     * Parcelable description of one request. Each mapping key names a result, and each value is
     * the JSONPath or XPath used to read it. headers is a var, so it can be replaced after
     * construction.
     */
    @Parcelize
    data class DynamicRequest(
        val url: String,
        val method: String = "POST", // GET, POST, PUT, or DELETE
        val body: String? = null, // Raw body (string, JSON, etc.)
        var headers: Map<String, String>? = null, // Headers as key-value pairs
        val mapping: Map<String, String>? = null, // Fields to extract from the response (JSONPath or XPath)
        val completion: List<FlexiAction>? = null,
        val key: String? = null, // Optional key under which the result is stored
        val allowFailure: Boolean = false,
        val mediaQualityDefinitions: String? = null, // Media quality definitions
        val propagateErrors: Boolean = true
    ) : Parcelable {

        /**
         * Prefixes each mapping key with the target and a dot, and leaves the path expressions
         * unchanged. For example, target "team" and mapping {"name" to "$.n"} give {"team.name" to
         * "$.n"}. A null or empty target returns this same instance.
         */
        fun updateWithTarget(target: String?): DynamicRequest {
            if (target.isNullOrEmpty()) return this

            // Create an updated mapping where each field is prefixed with the target path
            val updatedMapping = mapping?.mapKeys { (fieldName, _) ->
                "$target.$fieldName"
            }

            // copy keeps every other field; if mapping was null it stays null.
            return this.copy(mapping = updatedMapping)
        }
    }

    /**
     * Every failure is logged as needed and then rethrown, whatever propagateErrors is set to. The
     * completion actions run only after the JSON has been saved. Unlike performRequest, there is
     * no allowFailure path here.
     */
    suspend fun performVastRequest(
        request: DynamicRequest,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ) {
        try {
            // Use IO dispatcher for network calls
            withContext(Dispatchers.IO) {
                // allowFailure is passed as false, so a failed or missing response is reported as
                // code 431 whenever propagateErrors is set.
                val response = makeRequest(request, flexiPresentation, false)

                // Process the response
                if (response.isSuccessful) {
                    // The body can be read as a string only once, so the rest of this block works
                    // from responseBody. The content type is taken from the body's media type, not
                    // from its text.
                    val responseBody = response.body?.string()
                        ?: throw Exception("Response body is null")

                    // Extract the response type (JSON or XML) based on Content-Type header
                    val contentType = response.body?.contentType()?.subtype // e.g., "json", "xml"

                    // The VAST path is taken when the subtype is "xml", as in both
                    // "application/xml" and "text/xml", or when the unprocessed URL contains
                    // ".xml" anywhere.
                    if (contentType == "xml" || request.url.contains(".xml")) {
                        // The URL goes through the same variable processing as in makeRequest, so
                        // it matches the key the retriever stores the parsed document under.
                        val url = processVariables(request.url, flexiPresentation)
                        flexiXMLDataRetriever.initFromData(
                            responseBody, url,
                            flexiPresentation.itgContextInternal, request.propagateErrors
                        )

                        // If the document is missing or holds no ad, EmptyXML is thrown, and the
                        // outer catch reports it as code 4331.
                        val document = flexiXMLDataRetriever.sourcesDocument[url]
                        if (document == null || !flexiXMLDataRetriever.hasAnyAd(document))
                            throw AutoVastErrorLog.EmptyXML()

                        // Headers are processed again here for the retriever's follow-up lookups.
                        // An empty map is used when the request has none.
                        val headers = request.headers?.map {
                            processVariables(it.key, flexiPresentation) to processVariables(it.value, flexiPresentation)
                        }?.toMap() ?: mapOf()

                        // Error tracking links are registered on flexi before the media file
                        // lookup, so they are already added if that lookup throws below.
                        val loadedErrorLinks = flexiXMLDataRetriever.processAutomaticVast(
                            AutomaticVast.ERROR,
                            headers,
                            onSendDataMappingFailed = flexiPresentation.itgContextInternal
                        )
                        flexiPresentation.flexi.addErrorTrackingUrls(loadedErrorLinks)

                        // Optional fields fall back to an empty string when their lookup finds
                        // nothing. Only the first match is kept.
                        val json = JsonObject()
                        json.addProperty(
                            "duration",
                            flexiXMLDataRetriever.processAutomaticVast(
                                AutomaticVast.DURATION,
                                headers,
                                onSendDataMappingFailed = flexiPresentation.itgContextInternal
                            ).firstOrNull() ?: ""
                        )

                        val mediaQuality = request.mediaQualityDefinitions
                        // Tells the error report which lookup was running when it failed
                        var usesMediaQuality = false

                        // Without quality definitions, the first VALUE match is used, and an empty
                        // result throws at the non-null assertion. With definitions, the first
                        // VALUE_ALL match for them is used. If there is none, it falls back to
                        // VALUE and resets usesMediaQuality, so an error report names the path
                        // that was actually tried.
                        val retrievedMediaFile = try {
                            if (mediaQuality.isNullOrEmpty()) {
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.VALUE,
                                    headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                ).firstOrNull()!!
                            } else {
                                usesMediaQuality = true
                                // Use prioritized media quality definitions
                                val qualityValue = flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.VALUE_ALL,
                                    headers, mediaQuality,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                ).firstOrNull()

                                // Fallback to default if no prioritized quality found
                                qualityValue ?: run {
                                    usesMediaQuality = false
                                    flexiXMLDataRetriever.processAutomaticVast(
                                        AutomaticVast.VALUE,
                                        headers,
                                        onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                    ).firstOrNull()!!
                                }
                            }
                        } catch (e: Exception) {
                            // The xPath reported is the one carried by MediaFileNotFound when
                            // present. Otherwise it is VALUE_ALL's first xPath with the
                            // definitions appended, or VALUE's first xPath. The event is code 433
                            // and includes vastErrorLinks.
                            if (request.propagateErrors) {

                                val xPath = if (e is AutoVastErrorLog.MediaFileNotFound)
                                    e.xPath
                                else if (usesMediaQuality)
                                    AutomaticVast.VALUE_ALL.xPaths.first() +
                                            (mediaQuality ?: "")
                                else AutomaticVast.VALUE.xPaths.first()

                                ITGLogger.sendErrorEvent(
                                    AnalyticsContext(
                                        code = 433,
                                        null,
                                        message = "Data mapping failed: xPath '" +
                                                "$xPath' not found in response",
                                        url = request.url
                                    ),
                                    flexiPresentation.itgContextInternal,
                                    flexiPresentation.vastErrorLinks
                                )
                            }

                            // The exception is rethrown, so no JSON is saved and no completion
                            // runs. The outer catch reports it again only if it is one of the
                            // AutoVastErrorLog types checked there.
                            throw e
                        }

                        // Both branches above either return a non-null value or throw, so
                        // mediaFile is never empty-by-null.
                        json.addProperty("mediaFile", retrievedMediaFile)

                        // Build the json data structure with the tracking events
                        json.addProperty(
                            "clickThrough",
                            flexiXMLDataRetriever.processAutomaticVast(
                                AutomaticVast.CLICK_THROUGH,
                                headers,
                                onSendDataMappingFailed = flexiPresentation.itgContextInternal
                            ).firstOrNull() ?: ""
                        )
                        // Each event list becomes a JSON array through gson. An event with no URLs
                        // gives an empty array, not a missing key.
                        val trackingEventsJson = JsonObject()
                        trackingEventsJson.add(
                            "impression", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_IMPRESSION,
                                    headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )
                        trackingEventsJson.add(
                            "start", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_START, headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )
                        trackingEventsJson.add(
                            "complete", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_COMPLETE, headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )
                        trackingEventsJson.add(
                            "midpoint", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_MIDPOINT, headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )
                        trackingEventsJson.add(
                            "firstQuartile", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_FIRST_QUARTILE,
                                    headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )
                        trackingEventsJson.add(
                            "thirdQuartile", LibraryModule.gson.toJsonTree(
                                flexiXMLDataRetriever.processAutomaticVast(
                                    AutomaticVast.ANALYTICS_THIRD_QUARTILE,
                                    headers,
                                    onSendDataMappingFailed = flexiPresentation.itgContextInternal
                                )
                            ).asJsonArray
                        )

                        // The resulting shape is {duration, mediaFile, clickThrough,
                        // trackingEvents{impression, start, complete, midpoint, firstQuartile,
                        // thirdQuartile}}. It is saved under request.key, or under "" when key is
                        // null.
                        json.add("trackingEvents", trackingEventsJson)

                        // Save the JSON data
                        saveJsonResult(
                            mapOf(
                                (request.key ?: "") to json
                            ),
                            flexiPresentation
                        )
                        // The upload carries the last raw source the retriever holds, or "" when
                        // it holds none, labelled as application/xml.
                        uploadRequestDataIfNeeded(
                            url, "application/xml",
                            flexiXMLDataRetriever.sources.lastOrNull() ?: ""
                        )

                    } else {

                        // A successful response that is not XML is reported as code 4333 when
                        // propagateErrors is set. It then fails with "Unsupported response
                        // format", and no completion runs.
                        if (request.propagateErrors) {
                            ITGLogger.sendErrorEvent(
                                AnalyticsContext(
                                    code = 4333,
                                    null,
                                    message = "Data mapping failed: not a VAST XML",
                                    url = request.url
                                ),
                                flexiPresentation.itgContextInternal
                            )
                        }

                        throw Exception("Unsupported response format")
                    }

                    // Perform completion actions if any
                    request.completion?.let { completion ->
                        handleActions(completion, flexiPresentation)
                    }
                } else {
                    // The unread body is closed before throwing. makeRequest has already reported
                    // this status as code 431.
                    response.close()
                    throw Exception("Request failed with code: ${response.code}, message: ${response.message}")
                }
            }

        } catch (e: Exception) {

            // Only EmptyXML and LinearNotFound (code 4331, with the error's own message) and
            // MoreThan5 (code 4332, with vastErrorLinks) are reported here. Other exceptions were
            // either reported earlier or pass through unreported.
            if (request.propagateErrors) {

                if ((e is AutoVastErrorLog.EmptyXML ||
                            e is AutoVastErrorLog.LinearNotFound))
                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            code = 4331,
                            null,
                            message = "Data mapping failed: ${(e as AutoVastErrorLog).error.error}",
                            url = request.url
                        ), flexiPresentation.itgContextInternal
                    )

                if (e is AutoVastErrorLog.MoreThan5)
                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            code = 4332,
                            null,
                            message = "Data mapping failed: more than 5 VAST wrappers",
                            url = request.url
                        ), flexiPresentation.itgContextInternal,
                        flexiPresentation.vastErrorLinks
                    )

                // The stack trace is printed only when library logging is on.
                if (LibraryModule.enableLogs)
                    e.printStackTrace()
            }

            // The exception is always rethrown, even when propagateErrors is false; that flag only
            // silences the reports.
            throw e
        }
    }

    /**
     * Returns true on success. On failure it returns request.allowFailure instead of throwing.
     * Completion actions run after a successful mapping, after a non-2xx status when allowFailure
     * is set, and after any exception when allowFailure is set.
     */
    suspend fun performRequest(
        request: DynamicRequest,
        flexiPresentation: FlexiMainComponent.FlexiPresentation
    ) : Boolean {
        try {
            val allowFailure = request.allowFailure

            // allowFailure also stops makeRequest from sending its code 431 report.
            val response = makeRequest(request, flexiPresentation, allowFailure)

            // Process the response
            if (response.isSuccessful) {
                val responseBody = response.body?.string()
                    ?: throw Exception("Response body is null")

                // Extract the response type (JSON or XML) based on the "Content-Type" header
                val contentType = response.body?.contentType()?.subtype // e.g., "json", "xml"

                // JSON is checked first. For example, a URL "feed.json" served as
                // "application/xml" is still parsed as JSON. A response that matches neither
                // subtype and neither URL suffix is rejected.
                val isJson = contentType == "json"
                val isXml = contentType == "xml"

                // Mapping throws on the first path that fails, so nothing from this response is
                // saved unless every mapped path resolves.
                if (isJson || request.url.contains(".json")) {
                    val mappedData = mapJsonResponse(request.url, responseBody, request.mapping,
                        allowFailure, flexiPresentation)
                    saveJsonResult(mappedData, flexiPresentation)
                } else if (isXml || request.url.contains(".xml")) {
                    val mappedData = mapXmlResponse(request.url, responseBody, request.mapping,
                        allowFailure, flexiPresentation)
                    saveXMLResult(mappedData, flexiPresentation)
                } else {
                    throw Exception("Unsupported response format")
                }

                // The URL comes from the response's own request, so it is the processed URL. The
                // label follows the same JSON test as the branch above.
                uploadRequestDataIfNeeded(
                    response.request.url.toUrl().toString(),
                    if (isJson || request.url.contains(".json")) "application/json" else "application/xml",
                    responseBody)

            } else {
                // Handle non-2xx response codes
                response.close()
                // The exception thrown here is caught below, which returns false because
                // allowFailure is false here.
                if (!allowFailure)
                    throw Exception("Request failed with code: ${response.code}, message: ${response.message}")
                else {

                    // Perform completion actions if any
                    request.completion?.let { completion ->
                        handleActions(completion, flexiPresentation)
                    }

                    // Failure is allowed, so the non-2xx status still counts as done once the
                    // completion actions have run.
                    return true
                }
            }

            // Perform completion actions if any
            request.completion?.let { completion ->
                handleActions(completion, flexiPresentation)
            }

            return true

        } catch (e: Exception) {
            // This catch handles network, parse, mapping and format errors alike; none of them
            // leave this method.
            if (LibraryModule.enableLogs)
                e.printStackTrace()

            // Completion runs here only for allowed failures. Otherwise the exception is
            // swallowed, and false is returned without running any action.
            if (request.allowFailure) {
                // Perform completion actions if any
                request.completion?.let { completion ->
                    handleActions(completion, flexiPresentation)
                }
            }

            return request.allowFailure
        }
    }

    /**
     * Makes an HTTP request based on the provided configuration.
     *
     * @param request The configuration for the request.
     * @return The HTTP response.
     * @throws IllegalArgumentException If an unsupported HTTP method is provided.
     */
    private suspend fun makeRequest(
        request: DynamicRequest,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
        allowFailure: Boolean
    ): Response {
        // Determine the media type for the request body
        val mediaTypeJson = "application/json; charset=utf-8".toMediaType()

        // The body is a template filled by processVariables. Its text is then sent unchanged under
        // a JSON media type, whatever it actually contains.
        val processedBody = request.body?.let { bodyTemplate ->
            processVariables(bodyTemplate, flexiPresentation)
        }
        // Build the request body if provided
        val requestBody = processedBody?.let {
            // The processed body is sent as it is, so a body {"a":1} is sent as {"a":1}.
            it.toRequestBody(mediaTypeJson)
        }

        // Replace variables in headers
        val processedHeaders = request.headers?.map {
            // Both header names and values are processed. If two names become equal after
            // processing, toMap keeps the last one.
            processVariables(it.key, flexiPresentation) to processVariables(it.value, flexiPresentation)
        }?.toMap()

        // Replace variables in URL
        val processedUrl = processVariables(request.url, flexiPresentation)

        // Build the HTTP request
        val builder = Request.Builder()
            .url(processedUrl)
            .addITGContext(flexiPresentation.itgContextInternal)

        // Select the appropriate HTTP method
        when (request.method.uppercase()) {
            "GET" -> builder.get()
            "POST" -> builder.post(requestBody ?: "".toRequestBody(mediaTypeJson))
            "PUT" -> builder.put(requestBody ?: "".toRequestBody(mediaTypeJson))
            "DELETE" -> builder.delete(requestBody ?: "".toRequestBody(mediaTypeJson))
            else -> throw IllegalArgumentException("Unsupported HTTP method: ${request.method}")
        }

        // Add headers if provided
        processedHeaders?.forEach { (key, value) ->
            builder.addHeader(key, value)
        }

        // If the retriever already holds a parsed document under the processed URL, no network
        // call is made. A synthetic 200 response is built, with that document serialized back to
        // XML, or an empty body if serializing returns null.
        val response = try {
            // Serve an already loaded document, otherwise execute the request on the IO thread
            if (flexiXMLDataRetriever.sourcesDocument.keys.contains(processedUrl))
                Response.Builder()
                    .code(200)
                    .request(builder.build())
                    .protocol(Protocol.HTTP_1_1)
                    .message("")
                    .body(
                        flexiXMLDataRetriever.convertXmlDomToString(
                            flexiXMLDataRetriever.sourcesDocument[processedUrl]).orEmpty().toResponseBody(
                            "application/xml".toMediaType())
                    )
                    .build()
            else
                withContext(Dispatchers.IO) {
                    // Only uncached URLs reach here, and the built request is executed on the IO
                    // dispatcher.
                    makeRequestResponse(builder)
                }
        } catch (socketTimeout : SocketTimeoutException) {
            // A socket timeout leaves the response null instead of propagating.
            null
        } catch (socketTimeout : SocketException) {
            // Any other socket error is treated like a timeout and also gives a null response.
            null
        }

        // Code 431 is reported only when failure is not allowed and propagateErrors is set. It
        // carries the HTTP status when there was a response, or null when there was none.
        if (!allowFailure && (response == null || !response.isSuccessful) && request.propagateErrors)
            ITGLogger.sendErrorEvent(
                AnalyticsContext(
                    code = 431,
                    response?.code,
                    message = "Data request failed",
                    url = request.url
                ),
                flexiPresentation.itgContextInternal
            )

        // Return the HTTP response
        return response!!
    }

    /**
     * Returns one entry per mapping key. A null mapping gives an empty map without parsing the
     * body.
     */
    private fun mapJsonResponse(
        url: String,
        responseBody: String,
        mapping: Map<String, String>?,
        allowFailure: Boolean,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
    ): Map<String, JsonElement> {
        // With no mapping, the body is not validated, so even invalid JSON counts as a success for
        // performRequest.
        if (mapping == null) return emptyMap()

        val jsonObject: DocumentContext

        try {
            try {
                // The body must parse as a JSON object or an array. A bare scalar such as "42"
                // fails both checks and is treated as an invalid structure.
                JSONObject(responseBody)
            } catch (e2: Exception) {
                JSONArray(responseBody)
            }

            // JsonPath parses the body separately; the org.json results above are used only as
            // validation.
            jsonObject = JsonPath.parse(responseBody)
        } catch (e : Exception) {

            // Code 432 is reported unless failure is allowed. The exception is always rethrown to
            // performRequest.
            if (!allowFailure) {
                ITGLogger.sendErrorEvent(
                    AnalyticsContext(
                        code = 432,
                        null,
                        message = "Data request failed: invalid JSON structure in response",
                        url = url
                    ),
                    flexiPresentation.itgContextInternal
                )
            }
            throw e
        }


        // Map JSONPaths from script configuration to the parsed JSON object
        return mapping.mapValues { (_, jsonPath) ->
            val value = try {
                // An empty path reads the root "$", so the whole document is stored.
                val rawValue: Any? = if (jsonPath.isEmpty()) {
                    jsonObject.read("$")
                } else {
                    val processedJsonPath = VariableManager.processPath(jsonPath)
                    jsonObject.read(processedJsonPath)
                }
                // Convert the value to JsonElement
                val json = LibraryModule.gson.toJson(rawValue)
                LibraryModule.gson.fromJson(json, JsonElement::class.java).let {
                    it as? JsonArray ?: JsonArray().apply { add(it) }
                }
            } catch (e: Exception) {
                // Code 433 is reported with vastErrorLinks unless failure is allowed. The
                // IllegalStateException then ends the whole mapValues call.
                if (!allowFailure) {

                    ITGLogger.sendErrorEvent(
                        AnalyticsContext(
                            code = 433,
                            null,
                            message = "Data mapping failed: JsonPath '" +
                                    "$jsonPath' not found in response",
                            url = url
                        ),
                        flexiPresentation.itgContextInternal,
                        flexiPresentation.vastErrorLinks
                    )
                }

                throw IllegalStateException("Failed to map JSONPath $jsonPath: ${e.message}")
            }
            value
        }
    }

    /**
     * Each XPath is tried as a node set, then as a string, then as a number. The first form that
     * yields a non-empty result is used, and each value becomes a list of strings.
     */
    private fun mapXmlResponse(
        url: String,
        responseBody: String,
        mapping: Map<String, String>?,
        allowFailure: Boolean,
        flexiPresentation: FlexiMainComponent.FlexiPresentation,
    ): Map<String, List<String>> {
        // As for JSON, a null mapping skips parsing and returns an empty map.
        if (mapping == null) return emptyMap()

        val document: Document

        try {
            // buildDocument turns any parse failure into FailXml, which is reported here as code
            // 432 and rethrown.
            document = buildDocument(responseBody)
        } catch (e: Exception) {
            if (!allowFailure) {
                ITGLogger.sendErrorEvent(
                    AnalyticsContext(
                        code = 432,
                        null,
                        message = "Data request failed: invalid XML structure in response",
                        url = url
                    ),
                    flexiPresentation.itgContextInternal
                )
            }
            throw e
        }

        // One XPath object is reused for every expression in the mapping.
        val xPath = XPathFactory.newInstance().newXPath()

        // Map XPaths from script configuration to the parsed XML document
        return mapping.mapValues { (_, xpathExpr) ->
            var sizeNodeList = -1

            try {
                // Try to extract as NODESET
                val nodes =
                    xPath.compile(xpathExpr).evaluate(document, XPathConstants.NODESET) as NodeList
                // sizeNodeList stays -1 when the expression cannot be returned as a node set at
                // all, as with count(//Ad). In that case the fallbacks accept an empty string or
                // NaN. When it is 0, those empty fallbacks are rejected. For example, //Missing
                // gives 0 nodes, then "", then NaN, and finally code 433.
                sizeNodeList = nodes.length
                if (nodes.length == 0) throw IllegalStateException("Empty result")

                // Each node's text content is trimmed, and the list keeps document order.
                return@mapValues List(nodes.length) { index ->
                    nodes.item(index).textContent.trim() // NODESET extraction
                }
            } catch (e: Exception) {
                // The string form of a non-node-set expression is returned here. For example,
                // count(//Ad) over three Ad elements yields "3".
                try {
                    // Try to extract as STRING
                    val value = xPath.compile(xpathExpr)
                        .evaluate(document, XPathConstants.STRING) as String
                    if (value.isEmpty()  && sizeNodeList == 0)
                        throw IllegalStateException("Empty result")

                    return@mapValues listOf(value)
                } catch (e2: Exception) {
                    // The number form is reached only after the string attempt threw, either
                    // because it returned "" for an empty node set or because evaluation failed.
                    try {
                        // Try to extract as NUMBER
                        val number = xPath.compile(xpathExpr)
                            .evaluate(document, XPathConstants.NUMBER) as Double
                        if (number.isNaN() && sizeNodeList == 0)
                            throw IllegalStateException("Empty result")

                        return@mapValues listOf(number.toString())
                    } catch (e3: Exception) {
                        if (!allowFailure) {

                            ITGLogger.sendErrorEvent(
                                AnalyticsContext(
                                    code = 433,
                                    null,
                                    message = "Data mapping failed: XPath '" +
                                            "$xpathExpr' not found in response",
                                    url = url
                                ),
                                flexiPresentation.itgContextInternal,
                                flexiPresentation.vastErrorLinks
                            )
                        }

                        // The message reports only the last attempt's error. The earlier attempts'
                        // exceptions are dropped.
                        throw IllegalStateException("Failed to map XPath $xpathExpr: ${e3.message}")
                    }
                }
            }
        }
    }

    /**
     * Builds a DOM from the text. Both external entity features are turned off when the parser
     * supports them; a parser that rejects either setting is used without it.
     */
    private fun buildDocument(body: String): Document {
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Refuse external entities where the parser supports these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ignored: ParserConfigurationException) {
            }
            return factory.newDocumentBuilder().parse(InputSource(StringReader(body)))
        } catch (e: Exception) {
            // Every failure, including malformed markup, is rethrown as FailXml with the whole
            // body attached.
            throw AutoVastErrorLog.FailXml(body)
        }
    }
}
