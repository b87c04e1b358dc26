/*
 * Starts the library and builds and sends its measurement reports. init runs a start job on the IO
 * dispatcher that clears the cache if asked, loads the config, sets up the audience and the
 * repository data, and then loads the schema, service ip and fabricated templates from local
 * storage, fetching any that are missing. After that job it fetches the keys, then the audience
 * and the DMP client, each in its own job. The getters below read repository.data, which only
 * holds values once that data is initialized; isReady reports this. prepareReport fills a map from
 * the event schema, and report or reportError hands it to send, which posts a copy to every
 * endpoint on its own coroutine.
 */
package com.jalnovan.kscore

import android.content.Context
import androidx.annotation.StringRes
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.dmp.DMPManager
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.PostType
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.item.ErrorItem
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.deepClone
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.generateReport
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.controller.KsApplication
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.telnotra.dmpclient.model.ENVTYPE
import java.util.EnumMap
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Entry point of the core library: starts the config, schema, ip, fabricated, keys and audience
 * pipeline and sends the measurement reports.
 */
object KsCoreManager {
    private val repository = KsCoreRepository()
    /**
     * SupervisorJob lets one failed post fail alone without cancelling the other posts that share
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val data get() = repository.data

    var isDebug: Boolean = false
        private set
    var appPrefsName: String = ""
        private set
    var isTV: Boolean = false
        private set
    lateinit var applicationContext: Context
        private set

    /**
     * The property's JVM getter would be named isReady(), which clashes with the function below,
     * so it is given another name.
     */
    val isReady: Boolean
        @JvmName("isReadyValue") get() = repository.isAppDataInitialized()

    fun isReady(): Boolean = isReady

    /**
     * Fetches the config at [filePath] (the cached copy when the request fails), then the data the
     * reports and the player need. A config that can be neither fetched nor read from cache fails the
     * start: [coroutineExceptionHandler] gets a [KsNetworkException] of type config and init ends
     * cancelled, without returning.
     */
    suspend fun init(
        context: Context,
        filePath: String,
        platform: String,
        isDebug: Boolean,
        brand: String,
        @StringRes sharedPrefsName: Int,
        userId: String,
        requestTimeout: Int,
        requestCount: Int,
        playerConsumer: String,
        castConsumer: String,
        playerLandscapeViews: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
        npawPlayerId: String,
        projectId: String,
        isClearCacheEnabled: Boolean,
        coroutineExceptionHandler: CoroutineExceptionHandler
    ) {
        // These fields are set before any job starts, so the repository and config code sees them
        // at once; isTV is true only for the exact platform "tv".
        this.isDebug = isDebug
        applicationContext = context.applicationContext
        appPrefsName = context.getString(sharedPrefsName)
        isTV = platform == "tv"
        // Because the handler is in this scope's context, an uncaught failure in any job launched
        // here goes to it instead of crashing.
        val startScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)
        val start = startScope.launch {
            if (isClearCacheEnabled) repository.clearCache(context)
            KsCoreConfig.init(fetchConfig(context, filePath, requestTimeout, requestCount))
            AudienceManager.initAudience(context)
            // The third argument is true for any default time zone other than Asia/Jerusalem.
            repository.initData(
                context, platform, TimeZone.getDefault().id != "Asia/Jerusalem", brand, appPrefsName, userId,
                requestTimeout, requestCount, playerConsumer, castConsumer, playerLandscapeViews, "", ""
            )
            // The schema is fetched from the eventSchemas source only when the stored copy does
            // not load with success status; the service ip and fabricated templates below follow
            // the same load-then-fetch order.
            if (repository.loadSchema() != SchemaStatus.success) {
                repository.getSchema(KsCoreConfig.sources.eventSchemas, requestCount, true)
            }
            if (!repository.loadServiceIp()) repository.getServiceIp()
            if (!repository.loadFabricated()) repository.getFabricated(KsCoreConfig.sources.externalEvents)
        }
        start.join()
        // A job that failed with an exception also reports isCancelled, so a config failure ends
        // init here, after the handler has already received the exception.
        if (start.isCancelled) throw CancellationException("KsCore start failed")
        // A keys failure reaches the handler too, without stopping the start.
        startScope.launch { if (!repository.loadKeys()) repository.getKeys() }.join()
        // The DMP client is set up only after getAudience returns; it gets the userId and a TV or
        // mobile environment chosen by isTV.
        startScope.launch {
            repository.getAudience(context)
            DMPManager.initDMPClient {
                externalUserId = userId
                envType = if (isTV) ENVTYPE.CONNECTED_TV_APP_ANDROID else ENVTYPE.MOBILE_APP_ANDROID
            }
        }.join()
    }

    /**
     * A JSON object response is saved as the cache and returned. Any other response, such as an
     * error after all tries, falls back to the cached text. A missing or unparsable cache becomes
     * null, and the method throws with the error's messageType, or 9 when the response is not a
     * ResponseError.
     */
    private suspend fun fetchConfig(context: Context, url: String, timeout: Int, tries: Int): JSONObject {
        when (val response = NetworkManager.get(url, timeout, tries)) {
            is NetworkResponse.ResponseJSONObject -> {
                Utils.saveJson(context, CONFIG, response.response.toString())
                return response.response
            }
            else -> {
                val cached = try {
                    JSONObject(Utils.loadJson(context, CONFIG))
                } catch (e: Exception) {
                    null
                }
                return cached ?: throw KsNetworkException(
                    KsNetworkExceptionType.config,
                    (response as? NetworkResponse.ResponseError)?.messageType ?: 9,
                    (response as? NetworkResponse.ResponseError)?.errorItem
                )
            }
        }
    }

    /**
     * The initialization check comes first, so this is false before init and data is never read.
     */
    val isDomoEnabled: Boolean
        get() = repository.isAppDataInitialized() && data.domoEnabled

    val appId: String get() = data.appId
    val deviceId: String
        @JvmName("deviceIdValue") get() = data.deviceId

    fun getDeviceId(): String = deviceId
    val consumer: String get() = data.consumerType
    val castConsumer: String get() = data.castConsumerType
    val playerKeys: Map<String, String> get() = data.keys
    val layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>> get() = data.layoutMap
    val isAbroad: Boolean get() = data.isAbroad
    val interstitialAdUnit: String get() = KsCoreConfig.params.interstitialAdUnit
    var referrer: String
        get() = data.pageReferrer
        set(value) {
            data.pageReferrer = value
        }
    val clickId: String get() = data.clickId

    /**
     * This is false when the application is not a KsApplication; like every use of
     * applicationContext, it throws before init has set the context.
     */
    val isAppOnBackGround: Boolean
        get() = (applicationContext as? KsApplication)?.isBackground ?: false

    /**
     * Player ticks between periodic play reports.
     */
    fun getPlayReportInterval(itemType: ItemType): Int =
        if (itemType == ItemType.SHORT) data.keep_alive_interval_shorts else data.keep_alive_interval

    /**
     * Each call makes a new UUID, which replaces the stored clickId and is also returned.
     */
    fun generateClickId(): String = UUID.randomUUID().toString().also { data.clickId = it }

    fun getCustParams(custParams: String): String = repository.getCustParams(custParams)

    /**
     * Before the app data exists, the input is returned unchanged.
     */
    internal fun prepareCustParams(custParams: String): String =
        if (repository.isAppDataInitialized()) repository.prepareCustParams(custParams) else custParams

    // The fabricated templates: {"pages": {tag: {"domoPageView": {..}, "clicks": {button: {..}}}}, "ads": {name: {..}}}.
    private fun fabricatedPage(pageTag: String): JSONObject =
        Utils.getJsonObject(Utils.getJsonObject(fabricated(), "pages"), pageTag)

    /**
     * An empty object before init makes every fabricated lookup below start from nothing.
     */
    private fun fabricated(): JSONObject = if (repository.isAppDataInitialized()) data.fabricated else JSONObject()

    /**
     * Parsing the text again gives the caller a separate object, so edits to it leave the stored
     * templates unchanged.
     */
    fun getFabricatedPageViewById(pageTag: String): JSONObject =
        JSONObject(Utils.getJsonObject(fabricatedPage(pageTag), "domoPageView").toString())

    fun getClickItemForFabricatedPage(pageTag: String, buttonTag: String): JSONObject =
        JSONObject(Utils.getJsonObject(Utils.getJsonObject(fabricatedPage(pageTag), "clicks"), buttonTag).toString())

    fun getFabricatedAdType(name: String): JSONObject =
        JSONObject(Utils.getJsonObject(Utils.getJsonObject(fabricated(), "ads"), name).toString())

    /**
     * The common parameters and the [type] event's fields, common values filled; empty when the
     * event is not in the schema or reports are off.
     */
    fun prepareReport(
        type: EventType,
        timeStamp: Long,
        isInterstitialAd: Boolean = false
    ): EnumMap<Name, SchemaObject> {
        val reportMap = SchemaMapFactory.createEmptyMap()
        // Reports are off unless isDomoEnabled; a known event whose enabled flag is false also
        // gives the empty map.
        val event = if (isDomoEnabled) data.eventSchemas[type] else null
        if (event == null || !event.enabled) return reportMap
        // The visit id is handled only for reports that will really be built.
        repository.handleVisitId()
        // Common parameters go in first so that event fields with the same Name overwrite them.
        // Deep clones keep the shared schema templates free of the values setCommonParams writes.
        data.eventSchemas[EventType.common_parameters]?.let { reportMap.putAll(it.schema.deepClone()) }
        reportMap.putAll(event.schema.deepClone())
        repository.setCommonParams(type, reportMap, timeStamp, isInterstitialAd)
        return reportMap
    }

    /**
     * Posts the report to each endpoint of the [type] event.
     */
    fun report(type: EventType, reportMap: EnumMap<Name, SchemaObject>) {
        // An empty map means prepareReport declined, so nothing is sent.
        if (reportMap.isEmpty()) return
        // When the app is not ready or the event has no schema entry, the method returns without
        // posting.
        val endpoints = (if (isReady) data.eventSchemas[type]?.endpoints else null) ?: return
        send(reportMap, endpoints)
    }

    fun reportError(errorItem: ErrorItem) {
        val reportMap = prepareReport(EventType.error, System.currentTimeMillis())
        if (reportMap.isEmpty()) return
        SchemaMapFactory.setReportValue(reportMap, Name.response_code, errorItem.responseCode)
        SchemaMapFactory.setReportValue(reportMap, Name.response_time, errorItem.responseTime)
        SchemaMapFactory.setReportValue(reportMap, Name.endpoint_url, errorItem.endpointUrl)
        SchemaMapFactory.setReportValue(reportMap, Name.error_message, errorItem.errorMessage)
        SchemaMapFactory.setReportValue(reportMap, Name.payload_data, errorItem.payloadDataJson)
        // A blank error endpoint leaves the list empty, so nothing is posted, although send still
        // records reportTime.
        send(reportMap, listOf(KsCoreConfig.sources.errorEventEndpoint).filter { it.isNotBlank() })
    }

    private fun send(reportMap: EnumMap<Name, SchemaObject>, endpoints: List<String>) {
        // The report is built once and shared by every post. reportTime is saved when the send
        // starts, whatever the network result.
        val report: Map<String, Any> = reportMap.generateReport()
        Utils.saveLongToPreferences(
            applicationContext,
            applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "reportTime",
            System.currentTimeMillis()
        )
        // Each endpoint gets its own coroutine, which reads the request timeout and retry count
        // from data when it runs.
        endpoints.forEach { url ->
            scope.launch { NetworkManager.post(url, report, data.requestTimeout, data.networkRequestsCount, PostType.Json) }
        }
    }

    fun logEvent(time: Long, data: Map<String, String>) {
        // Before init, or when the application is not a KsApplication, the event is silently
        // dropped.
        val app = if (::applicationContext.isInitialized) applicationContext as? KsApplication else null
        app?.let { scope.launch { it.logsRepo.addEvent(time, data) } }
    }

    fun logPlayerEvent(index: Int, data: Map<String, String>) {
        val app = if (::applicationContext.isInitialized) applicationContext as? KsApplication else null
        // The player index is stored as a Long.
        app?.let { scope.launch { it.logsRepo.addPlayerEvent(index.toLong(), data) } }
    }
}
