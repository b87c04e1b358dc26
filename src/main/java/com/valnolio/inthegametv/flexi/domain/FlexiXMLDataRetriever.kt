/*
 * Loads VAST-style XML documents, either by downloading them or by parsing text passed in, caches
 * each parsed Document under its URL, and answers XPath queries against them. init or initFromData
 * sets the base URL and caches its document, and the read methods start from that base document.
 * When a mapping source holds several paths, each path but the last yields a URL; that document is
 * fetched through loadXML and cached before the last path is evaluated. Automatic VAST processing
 * follows Wrapper VASTAdTagURI links from document to document, collecting values until an InLine
 * ad is reached. loadXML returns any cached non-null document, so a URL is fetched again only
 * after release or a null entry.
 */
package com.valnolio.inthegametv.flexi.domain

import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.domain.model.AnalyticsContext
import com.valnolio.inthegametv.domain.model.logs.AutoVastErrorLog
import com.valnolio.inthegametv.error.ITGLogger
import com.valnolio.inthegametv.error.ITGLogger.ITGContextInternal
import com.valnolio.inthegametv.flexi.domain.model.AutomaticVast
import com.valnolio.inthegametv.flexi.domain.model.BaseFlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSource
import com.valnolio.inthegametv.flexi.domain.model.FlexiMappingSources
import com.valnolio.inthegametv.flexi.domain.model.FlexiPath
import java.io.StringReader
import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.TransformerException
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathException
import javax.xml.xpath.XPathFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.w3c.dom.CDATASection
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.w3c.dom.Text
import org.xml.sax.InputSource

/**
 * Each instance serves one base source: init or initFromData must run first, because the read
 * methods look up the base document by baseSourceUrl.
 */
class FlexiXMLDataRetriever(
    private val iNetworkCallExecutor: INetworkCallExecutor,
) : IFlexiDataRetriever {
    /**
     * Raw XML text of each document downloaded or supplied, in arrival order, appended before
     * parsing, so failed parses are kept too.
     */
    internal val sources: MutableList<String> = mutableListOf()
    /**
     * URLs in the order they were written to the cache; putCachedDocument appends even when a URL
     * is already present, so duplicates occur.
     */
    internal val sourceUrls: MutableList<String> = mutableListOf()
    /**
     * A value is null when the text was "{}" or failed to parse without propagation; loadXML
     * treats a null entry as a miss and downloads again.
     */
    internal val sourcesDocument: MutableMap<String, Document?> = mutableMapOf()
    /**
     * Cache key of the document that FlexiMappingSource lookups and automatic VAST processing
     * start from.
     */
    private var baseSourceUrl: String = ""

    /**
     * Download and parse errors both throw FailXml here, because loadXML is called with
     * propagation on. Returns false only when the cached document is null, for example a "{}"
     * response.
     */
    override suspend fun init(
        source: String,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): Boolean {
        baseSourceUrl = source
        return loadXML(source, true, headers, itgContextInternalResolver).let {
            putCachedDocument(source, it)
            it != null
        }
    }

    /**
     * Parses the given text without any network call; with propagateError false, a parse failure
     * returns false instead of throwing. The text is added to sources whether or not it parsed.
     */
    @Throws(AutoVastErrorLog.FailXml::class)
    override suspend fun initFromData(
        data: String,
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        propagateError: Boolean,
    ): Boolean {
        baseSourceUrl = url
        return buildDocument(data, url, itgContextInternalResolver, propagateError).let {
            this.sources.add(data)
            putCachedDocument(url, it)
            it != null
        }
    }

    /**
     * Clears every cache, so later loads go back to the network.
     */
    override suspend fun release() {
        this.sources.clear()
        sourcesDocument.clear()
        sourceUrls.clear()
        baseSourceUrl = ""
    }

    /**
     * onSendDataMappingFailed is passed on as the context resolver for error events and downloads.
     * A wrapper result is handed to processAutomaticVastMixed, which follows its tag URI.
     */
    suspend fun processAutomaticVast(
        automaticVast: AutomaticVast,
        headers: Map<String, String>,
        suffix: String? = null,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null,
        onSendDataMappingFailed: suspend () -> ITGContextInternal
    ): List<String> {
        return withContext(Dispatchers.Default) {
            when (val automaticResult =
                processAutomaticVast(this@FlexiXMLDataRetriever.sourcesDocument[baseSourceUrl], automaticVast, suffix, isVastFlexi)) {
                is AutomaticMappingResult.MixedResult -> {
                    return@withContext processAutomaticVastMixed(
                        automaticResult,
                        automaticVast,
                        headers,
                        suffix,
                        isVastFlexi,
                        ignorePath,
                        onSendDataMappingFailed
                    )
                }
                is AutomaticMappingResult.Result -> {
                    // For VALUE, an inline document yielding no values is an error; the exception
                    // carries the document text and the first xPath plus suffix that was tried.
                    if (automaticVast == AutomaticVast.VALUE && automaticResult.items.isEmpty()) {
                        throw AutoVastErrorLog.MediaFileNotFound(
                            convertXmlDomToString(this@FlexiXMLDataRetriever.sourcesDocument[baseSourceUrl])
                                .orEmpty(),
                            "${automaticVast.xPaths.first()}${suffix.orEmpty()}"
                        )
                    }
                    return@withContext automaticResult.items
                }
            }
        }
    }

    // Follows the chain of wrapper documents until an inline result is found
    private suspend fun processAutomaticVastMixed(
        mixedRes: AutomaticMappingResult.MixedResult,
        automaticVast: AutomaticVast,
        headers: Map<String, String>,
        suffix: String?,
        isVastFlexi: Boolean = false,
        ignorePath: String? = null,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): List<String> {
        // Starts with the values already read from the base wrapper document.
        val result = mixedRes.items.toMutableList()
        // Counts processed documents, with the base as 1; the check below throws once it reaches
        // 7. With a base and five fetched documents it is 6 and passes, but a sixth fetched
        // document throws, even if it is inline.
        var iterator = 1
        var found = false

        var discoveredSource = mixedRes
        with(automaticVast) {
            while (!found) {
                // Propagation is off only when ignorePath is the wrapper tag path. An unparsable
                // or "{}" target then gives null, and the values gathered so far are returned.
                // Download failures still throw FailXml.
                val document = loadXML(
                    discoveredSource.url,
                    ignorePath != "VAST/Ad/Wrapper/VASTAdTagURI",
                    headers,
                    itgContextInternalResolver
                ) ?: return result
                putCachedDocument(discoveredSource.url, document)
                // Inside with(automaticVast), this is the AutomaticVast, not the retriever.
                processAutomaticVast(document, this, suffix, isVastFlexi).let {
                    iterator++
                    when (it) {
                        is AutomaticMappingResult.MixedResult -> {
                            // The next loop pass loads this result's URL.
                            discoveredSource = it
                            result.addAll(discoveredSource.items)
                        }
                        is AutomaticMappingResult.Result -> {
                            if (this == AutomaticVast.VALUE && it.items.isEmpty()) {
                                throw AutoVastErrorLog.MediaFileNotFound(
                                    convertXmlDomToString(document).orEmpty(),
                                    "${xPaths.first()}${suffix.orEmpty()}"
                                )
                            }
                            result.addAll(it.items)
                            found = true
                        }
                    }
                }
                if (iterator > 6) throw AutoVastErrorLog.MoreThan5()
            }
            return result
        }
    }

    /**
     * A document counts as inline when it has VAST/Ad[1]/InLine. Inline documents use only xPaths
     * containing that prefix, wrapper documents only the rest, each with suffix appended. A null
     * document yields Result with an empty list.
     */
    private fun processAutomaticVast(
        document: Document?,
        automaticVast: AutomaticVast,
        suffix: String?,
        isVastFlexi: Boolean = false
    ): AutomaticMappingResult {
        val isInline = document?.getNodesByPath(
            FlexiPath("VAST/Ad[1]/InLine")
        )?.length?.let { it > 0 } == true
        val linear: NodeList? = document?.getNodesByPath(
            FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative[Linear][1]/Linear")
        )
        // A null linear list never equals 0, so this throws only for an inline document lacking a
        // Linear creative in its first Ad, and never for Flexi VAST.
        if (linear?.length == 0 && isInline && !isVastFlexi) throw AutoVastErrorLog.LinearNotFound(
            convertXmlDomToString(document).orEmpty()
        )
        // A wrapper without a tag URI gets null here and is returned as a final Result, so the
        // chain stops.
        val tagURI: String? = if (!isInline) document?.getValuesByPath(
            FlexiPath("VAST/Ad[1]/Wrapper/VASTAdTagURI")
        )?.firstOrNull() else null
        val result = automaticVast.xPaths.filter {
            if (isInline) {
                it.contains("VAST/Ad[1]/InLine")
            } else {
                !it.contains("VAST/Ad[1]/InLine")
            }
        }.mapNotNull {
            // Paths with no matching nodes return null and are dropped; matches without a
            // single-valued child add nothing.
            document?.getValuesByPath(FlexiPath(it + suffix.orEmpty()))
        }.flatten()
        return if (tagURI != null)
            AutomaticMappingResult.MixedResult(
                tagURI,
                result
            )
        else AutomaticMappingResult.Result(
            result
        )
    }

    /**
     * Searches every cached document rather than only the base one, so values from wrappers
     * fetched earlier can be found.
     */
    suspend fun retriveTillFound(
        source: BaseFlexiMappingSource,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): List<String>? {
        return when (source) {
            is FlexiMappingSource -> {
                listOfNotNull(
                    this.sourcesDocument.values.firstNotNullOfOrNull {
                        try {
                            it?.getValuesByPath(
                                source.paths
                            )
                        } catch (e: Exception) {
                            if (LibraryModule.enableLogs) e.printStackTrace()
                            null
                        }
                    }
                ).flatten()
            }
            is FlexiMappingSources -> {
                // distinct() works on a copy, so URLs added by putCachedDocument inside this loop
                // are not visited in this call. A URL whose link chain breaks, for example through
                // !! on a missing value, is logged and skipped.
                sourceUrls.distinct().mapNotNull {
                    try {
                        var resultDocument =
                            sourcesDocument[it]
                        source.paths.dropLast(1)
                            .forEach { path ->
                                val pathValue = resultDocument?.getValueByPath(
                                    path
                                )!!
                                resultDocument =
                                    pathValue.let { url ->
                                        loadXML(url, false, headers, itgContextInternalResolver)
                                            .also { doc ->
                                                putCachedDocument(url, doc)
                                            }
                                    }
                            }
                        resultDocument?.getValuesByPath(
                            source.paths.last()
                        )
                    } catch (e: Exception) {
                        if (LibraryModule.enableLogs) e.printStackTrace()
                        null
                    }
                }.flatten()
            }
        }
    }

    /**
     * The !! turns a missing base document or value into NullPointerException, as the annotation
     * declares.
     */
    @Throws(NullPointerException::class)
    override suspend fun retrive(
        source: BaseFlexiMappingSource,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): String {
        return withContext(Dispatchers.Default) {
            when (source) {
                is FlexiMappingSource -> {
                    sourcesDocument[baseSourceUrl]?.getValueByPath(
                        source.paths
                    )!!
                }
                is FlexiMappingSources -> {
                    // Links are followed from the base document, and only the last path is read as
                    // the value.
                    retrieveDocFromSources(
                        source,
                        headers,
                        itgContextInternalResolver
                    )?.getValueByPath(
                        source.paths.last()
                    )!!
                }
            }
        }
    }

    /**
     * Values are flattened in source order; one source with no matches fails the whole call with
     * NullPointerException.
     */
    @Throws(NullPointerException::class)
    override suspend fun retriveList(
        sources: List<BaseFlexiMappingSource>,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): List<String> {
        return withContext(Dispatchers.Default) {
            sources.map {
                when (it) {
                    is FlexiMappingSource -> {
                        sourcesDocument[baseSourceUrl]?.getValuesByPath(
                            it.paths
                        )!!
                    }
                    is FlexiMappingSources -> {
                        retrieveDocFromSources(
                            it,
                            headers,
                            itgContextInternalResolver
                        )?.getValuesByPath(
                            it.paths.last()
                        )!!
                    }
                }
            }.flatten()
        }
    }

    fun retrivePath(document: Document, path: String): String? {
        return document.getValueByPath(
            FlexiPath(
                path
            )
        )
    }

    /**
     * Looks at every Creative of the first Ad.
     */
    fun isNonLinearDocument(document: Document): Boolean {
        val nonLinearNodes: NodeList? = document.getNodesByPath(
            FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative/NonLinearAds/NonLinear")
        )
        return nonLinearNodes?.length?.let { it > 0 } == true
    }

    /**
     * Only the first Creative of the first Ad is checked, unlike processAutomaticVast, which takes
     * the first Creative that has a Linear child.
     */
    fun isLinearDocument(document: Document): Boolean {
        val linear: NodeList? = document.getNodesByPath(
            FlexiPath("VAST/Ad[1]/InLine/Creatives/Creative[1]/Linear")
        )
        return linear?.length?.let { it > 0 } == true
    }

    fun hasAnyAd(document: Document): Boolean {
        val linear: NodeList? = document.getNodesByPath(
            FlexiPath("VAST/Ad")
        )
        return linear?.length?.let { it > 0 } == true
    }

    /**
     * Overwrites any earlier entry for the URL, including a null one.
     */
    private fun putCachedDocument(url: String, document: Document?) {
        sourcesDocument[url] = document
        sourceUrls.add(url)
    }

    /**
     * For paths [p1, p2, p3], p1 on the base document gives URL u1, which is loaded; p2 on u1's
     * document gives u2. The method returns u2's document, and the caller evaluates p3. A single
     * path returns the base document.
     */
    @Throws(NullPointerException::class)
    private suspend fun retrieveDocFromSources(
        flexiSources: FlexiMappingSources,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): Document? {
        var resultDocument =
            sourcesDocument[baseSourceUrl]
        flexiSources.paths.dropLast(1)
            .forEach {
                // A missing link value throws NullPointerException; link targets load with
                // propagation on, so a parse failure throws FailXml.
                val pathValue = resultDocument?.getValueByPath(it)!!
                resultDocument =
                    pathValue.let { url ->
                        loadXML(
                            url,
                            true,
                            headers,
                            itgContextInternalResolver
                        ).also { doc ->
                            putCachedDocument(url, doc)
                        }
                    }
            }
        return resultDocument
    }

    /**
     * Returns null when no node matches, and an empty list when nodes match but none qualifies. A
     * node contributes only when its filtered children are one node with a non-null value, which
     * is trimmed.
     */
    private fun Document.getValuesByPath(
        paths: FlexiPath
    ): List<String>? {
        return try {
            val nodes: NodeList = getNodesByPath(paths)
            val result =
                if (nodes.length > 0) mutableListOf<String>() else null
            (0 until nodes.length)
                .forEach { index ->
                    val node = nodes.item(index)
                    val elements = node.childNodes.toList()
                    if (elements.size == 1) {
                        // result was created because the node count is positive, so the !! cannot
                        // fail inside this loop.
                        elements.first().nodeValue?.let { result!!.add(it.trim()) }
                    }
                }
            result
        } catch (e: XPathException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            null
        }
    }

    /**
     * Uses the same child filter as getValuesByPath and returns null when nothing qualifies or the
     * XPath is invalid.
     */
    private fun Document.getValueByPath(
        paths: FlexiPath
    ): String? {
        return try {
            val nodes: NodeList = getNodesByPath(paths)
            (0 until nodes.length)
                .forEach { index ->
                    val node = nodes.item(index)
                    val elements = node.childNodes.toList()
                    if (elements.size == 1) {
                        // Returns the first match whose filtered children are one node with a
                        // value. Later matches are ignored.
                        elements.first().nodeValue?.let { return it.trim() }
                    }
                }
            null
        } catch (e: XPathException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
            null
        }
    }

    private fun Document.getNodesByPath(
        paths: FlexiPath
    ): NodeList {
        // A new factory and compiled expression are built on every call. The relative path is
        // evaluated with the Document as context, so "VAST" names the root element.
        val xPathFactory = XPathFactory.newInstance()
        val xPath = xPathFactory.newXPath()
        val xPathExpression = xPath.compile(paths.path)
        return xPathExpression.evaluate(
            this,
            XPathConstants.NODESET
        ) as NodeList
    }

    /**
     * Result holds the values of a final document, and MixedResult holds a wrapper's values plus
     * the tag URI to load next.
     */
    sealed class AutomaticMappingResult {
        data class Result(val items: List<String>) : AutomaticMappingResult()
        data class MixedResult(val url: String, val items: List<String>) :
            AutomaticMappingResult()
    }

    /**
     * Any download error, including a null body caught through !!, becomes FailXml(null) whatever
     * propagateException says; the flag governs only parse failures in buildDocument.
     */
    private suspend fun loadXML(
        url: String,
        propagateException: Boolean,
        headers: Map<String, String>,
        itgContextInternalResolver: suspend () -> ITGContextInternal
    ): Document? {
        val document = sourcesDocument[url]
        if (document != null) {
            return document
        }
        val vast = try {
            iNetworkCallExecutor.executeGet(
                url,
                itgContextInternalResolver,
                headers,
                431,
                "Data request failed: "
            )!!.also {
                sources.add(it)
            }
        } catch (e: Exception) {
            throw AutoVastErrorLog.FailXml(null)
        }
        return buildDocument(
            vast,
            url,
            itgContextInternalResolver,
            propagateException
        )
    }

    /**
     * The exact text "{}" returns null without parsing or sending an error event.
     */
    @Throws(AutoVastErrorLog.FailXml::class)
    private fun buildDocument(
        vast: String,
        url: String,
        itgContextInternalResolver: suspend () -> ITGContextInternal,
        propagateException: Boolean = true
    ): Document? {
        return try {
            if (vast == "{}") null else {
                val factory = DocumentBuilderFactory.newInstance()
                // Keep the parser from resolving external entities of downloaded documents
                runCatching { factory.setFeature("http://xml.org/sax/features/external-general-entities", false) }
                runCatching { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) }
                val builder = factory.newDocumentBuilder()
                InputSource(StringReader(vast)).let {
                    builder.parse(it)
                }
            }
        } catch (e: Exception) {
            if (propagateException) {
                // Reports the parse failure with the source URL before throwing FailXml with the
                // raw text.
                ITGLogger.sendErrorEvent(
                    AnalyticsContext(
                        4333,
                        null,
                        "Data mapping failed: not a VAST XML",
                        url
                    ),
                    itgContextInternalResolver
                )
                throw AutoVastErrorLog.FailXml(
                    vast
                )
            } else null
        }
    }

    /**
     * Drops Text nodes that are null, empty or exactly "\n", and keeps only CDATA sections when
     * any are present. For <A>, a newline and indent, CDATA x, newline, </A>: the indent text and
     * the CDATA remain, then only the CDATA, so the value is x. Without CDATA, an indented child
     * element leaves two nodes and no value.
     */
    private fun NodeList.toList() =
        buildList {
            (0 until this@toList.length)
                .forEach { index ->
                    val node = this@toList.item(index)
                    // CDATASection is a Text subtype, so an empty CDATA section is dropped here as
                    // well.
                    if (node is Text && (node.nodeValue == null || node.nodeValue.isEmpty() || node.nodeValue == "\n")) {

                    } else {
                        add(node)
                    }
                }
        }.let {
            if (it.isNotEmpty()) {
                if (it.any { element -> element is CDATASection }) {
                    it.filterIsInstance<CDATASection>()
                } else {
                    it
                }
            } else {
                it
            }
        }

    /**
     * Serializes the document with an identity transformer; any failure is logged when enabled and
     * gives null, which callers turn into an empty string.
     */
    internal fun convertXmlDomToString(xmlDocument: Document?): String? {
        // convert the xml dom in a string
        val transformerFactory = TransformerFactory.newInstance()

        try {
            val transformer = transformerFactory.newTransformer()

            val writer = StringWriter()
            transformer.transform(
                DOMSource(xmlDocument),
                StreamResult(writer)
            )
            return writer.buffer.toString()
        } catch (e: TransformerException) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        } catch (e: Exception) {
            if (LibraryModule.enableLogs) e.printStackTrace()
        }
        return null
    }
}
