/*
 * Holds the SDK's runtime Data and fills it from four sources: the measurement schema, the ip
 * service, the 'fabricated' config and the keys. Each source can be loaded from a cached file
 * (load*) or fetched over the network (get*), and a network result is also written back to that
 * file. initData must run first, because every other method reads the lateinit data. The
 * common_parameters event schema is the shared target: handleSchema installs it, then
 * initCommonParams, handleVisitId, handleUserId and handleUserCreateDate write into it, and
 * saveIpToCommonParams only adds ip fields once it exists. setCommonParams later fills per-event
 * values into a report map and keeps page-view and interstitial request ids between calls.
 */
package com.jalnovan.kscore

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.android.gms.appset.AppSet
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.Task
import com.jalnovan.kscore.Audience.AudienceManager
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.KsDataException
import com.jalnovan.kscore.helpers.KsNetworkException
import com.jalnovan.kscore.helpers.KsNetworkExceptionType
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import com.jalnovan.kscore.helpers.Utils
import com.jalnovan.kscore.ksmeasurements.helpers.CustomReportValue
import com.jalnovan.kscore.ksmeasurements.helpers.EventType
import com.jalnovan.kscore.ksmeasurements.helpers.Name
import com.jalnovan.kscore.ksmeasurements.model.schema.EventFactory
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaMapFactory.Companion.setReportValue
import com.jalnovan.kscore.ksmeasurements.model.schema.SchemaObject
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.view.KsPlayerControlsView
import com.jalnovan.kscore.user.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import java.net.URLEncoder
import java.util.EnumMap
import java.util.LinkedHashMap

const val CONFIG = "ksCoreConfig.json"
private const val FILE_SCHEMA = "schema.json"
private const val FILE_IP = "ipService.json"
private const val FILE_FABRICATED = "fabricated.json"
private const val FILE_KEYS = "notes.bin"

internal class KsCoreRepository {
    /**
     * Accessing this before initData completes throws, so callers that may run early check
     * isAppDataInitialized first.
     */
    lateinit var data: Data
    /**
     * Id of the latest page_view. It is regenerated on each page_view and reported as
     * last_pv_req_id by the related events that follow.
     */
    private var pageViewUid: String = ""
    /**
     * Id created by an interstitial ads event. It is held until the next page_view reports it, and
     * then cleared.
     */
    private var interstitialUid: String = ""

    /**
     * Indicates if [data] has been initialized.
     */
    fun isAppDataInitialized(): Boolean {
        return ::data.isInitialized
    }

    /**
     * Initialize [Data].
     */
    suspend fun initData(
        context: Context,
        platform: String,
        isAbroad: Boolean,
        appId: String,
        appPrefName: String,
        deviceId: String,
        requestTimeout: Int,
        networkRequestsCount: Int,
        consumer: String,
        castConsumer: String,
        layouts: EnumMap<ItemType, Class<out KsPlayerControlsView>>,
        defaultIU: String,
        secondPreloadIU: String
    ) = withContext(Dispatchers.IO) {
        // Data keeps the application context rather than the caller's context.
        val applicationContext: Context = context.applicationContext
        val advertiserId = Utils.getAdvertisingId(context)

        data = Data(
            applicationContext = applicationContext,
            prefFileName = appPrefName,
            platform = platform,
            isAbroad = isAbroad,
            appId = appId,
            deviceId = deviceId,
            advertiserId = advertiserId,
            requestTimeout = requestTimeout,
            networkRequestsCount = networkRequestsCount,
            consumerType = consumer,
            castConsumerType = castConsumer,
            layoutMap = layouts,
            IUdefaultUrl = defaultIU,
            IUsecondPreloadUrl = secondPreloadIU
        )
        // Starts from the configured flag. handleSchema can later switch it off when no schema is
        // available at all.
        data.domoEnabled = KsCoreConfig.params.domoEnabled
    }

    /**
     * Loads schema info [JSONObject] from file and calls [handleSchema] to initialize [data].
     * Returns [SchemaStatus.none] if nothing was loaded, [SchemaStatus.version_update] if the saved
     * schema version differs from the configured one, otherwise [SchemaStatus.success].
     */

    suspend fun loadSchema(): SchemaStatus = withContext(Dispatchers.IO) {
        val sharedPrefFile =
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key)
        // Removes any "schema" entry from the measurements preferences before reading the file, so
        // the file is the only stored source.
        Utils.removeFromPreferences(data.applicationContext, sharedPrefFile, "schema")

        //file
        val fileName = "schema.json"
        val json = Utils.loadJson(data.applicationContext, fileName)

        val schemaObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }

        // Compares the file's schema_version with the configured one. For example, a saved 1.2
        // against a configured 1.3 yields version_update, but the saved schema is still applied.
        val versionUpdate = Utils.getJsonFloatValue(
            schemaObject,
            "schema_version"
        ) != KsCoreConfig.params.schemaVersion

        // An empty or unparsable file gives none even when the versions differ, because the
        // version check is consulted only after a schema was handled.
        if (Utils.isEmpty(schemaObject)) SchemaStatus.none
        else {
            handleSchema(schemaObject)
            if (versionUpdate) {
                SchemaStatus.version_update
            } else SchemaStatus.success
        }
    }

    /**
     * Calls [fetchSchema] and passes the necessary data and function reference to 'connect' and update.
     */
    suspend fun getSchema(
        url: String?,
        requestsCount: Int,
        fallback: Boolean
    ) =
        withContext(Dispatchers.IO) { // connect to new fields
            // The fetch goes through the repository passed in, and a failed request with fallback
            // set may call getSchema again with the fallback source.
            fetchSchema(db = url, repository = this@KsCoreRepository, requestsCount, fallback)
        }

    /**
     * Initializes [data] and the event schemas from given [schemaResponse].
     */
    internal fun handleSchema(schemaResponse: JSONObject) {
        Log.d("checkAppStart", "init: ")
        // Schema measurements are turned off only when the given response is empty and no cached
        // schema.json exists. An empty response with a cached file still runs the else branch with
        // default intervals.
        val exists = File(data.applicationContext.filesDir, "schema.json").exists()
        if (Utils.isEmpty(schemaResponse) && !exists) {
            data.domoEnabled = false
        } else {
            // Fallbacks when the keys are absent are 60, 20 and 30; session_length_minutes feeds
            // the session expiry used by didSessionExpired.
            data.keep_alive_interval =
                Utils.getJsonIntValue(schemaResponse, "keep_alive_interval", 60)
            data.keep_alive_interval_shorts =
                Utils.getJsonIntValue(schemaResponse, "shorts_keep_alive_interval", 20)
            data.session_length_minutes =
                Utils.getJsonIntValue(schemaResponse, "session_length_minutes", 30)

            //handle 'common_parameters' event
            val commonParams = EventFactory.createEventFromJson(
                Utils.getJsonObject(schemaResponse, "common_parameters")
            )
            // The schema must be stored in eventSchemas before the four calls below, because each
            // of them looks up common_parameters there to write its values.
            if (commonParams.enabled) {
                data.eventSchemas[EventType.common_parameters] = commonParams
                initCommonParams()
                handleVisitId()
                handleUserId()
                handleUserCreateDate()
            } else {
                // A disabled common_parameters removes any earlier schema, so the helpers that
                // look it up skip their writes.
                data.eventSchemas.remove(EventType.common_parameters)
                Log.d("KsCoreTag", "not added = commonParamsEvent. disabled")
            }

            val events = Utils.getJsonObject(schemaResponse, "events")
            events.let { eventsObject ->
                eventsObject.keys().forEach { key ->
                    val enumValue = try {
                        // A key that matches no EventType constant maps to undefined and is
                        // skipped, so unknown events in the schema are ignored.
                        EventType.valueOf(key)
                    } catch (e: Exception) {
                        EventType.undefined
                    }
                    Log.d("KsCoreTag", "initSchema: key = $enumValue")
                    if (enumValue != EventType.undefined) {
                        val event =
                            EventFactory.createEventFromJson(Utils.getJsonObject(events, key))
                        // Enabled events replace any previous schema of the same type, while
                        // disabled ones remove it, so a reload reflects the latest flags.
                        if (event.enabled) {
                            data.eventSchemas[enumValue] = event
                        } else {
                            data.eventSchemas.remove(enumValue)
                            Log.d("KsCoreTag", "not added = $enumValue. disabled")
                        }
                    }
                }
            }
            Log.d("KsCoreTag", "initSchema: DONE")
        }
        Log.d("KsCoreTag", "initSchema: end of function")
    }

    /**
     * Loads 'fabricated' info [JSONObject] from file to [data].
     */
    suspend fun loadFabricated(): Boolean = withContext(Dispatchers.IO) {
        val sharedPrefFile =
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key)
        // Like loadSchema, removes the old "fabricated" preference entry before reading the file.
        Utils.removeFromPreferences(data.applicationContext, sharedPrefFile, "fabricated")

        val json = Utils.loadJson(data.applicationContext, "fabricated.json")
        data.fabricated = try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }
        // Returns true only when the file held a non-empty JSON object. A missing or unparsable
        // file leaves data.fabricated as an empty object.
        Utils.isNotEmpty(data.fabricated)
    }

    /**
     * Calls [fetchFabricated] and passes the necessary data and function reference to 'connect' and update.
     */
    suspend fun getFabricated(fabricatedUrl: String) {
        if (fabricatedUrl.isNotBlank()) {
            withContext(Dispatchers.IO) {// connect to new fields
                fetchFabricated(fabricatedUrl, this@KsCoreRepository)
            }
        }
    }

    /**
     * Loads ip service [JSONObject] from file and sends it to be handles by [saveIpToCommonParams].
     */
    suspend fun loadServiceIp(): Boolean = withContext(Dispatchers.IO) {
        val json = Utils.loadJson(data.applicationContext, "ipService.json")
        val jsonObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }

        // Cached ip values are applied only if the file parsed to a non-empty object. The return
        // value tells the caller whether the cache was used.
        if (Utils.isNotEmpty(jsonObject)) {
            saveIpToCommonParams(jsonObject)
            true
        } else false
    }

    /**
     * Requests the ip service, saves the retrieved [JSONObject] to file and sends it to be
     * handled by [saveIpToCommonParams]. Reports the error if the request failed.
     */
    suspend fun getServiceIp() {
        val networkResponse =
            NetworkManager.get(KsCoreConfig.sources.ipService, data.requestTimeout)
        Log.d("checkCoroutines", "getServiceIp: response")
        (networkResponse as? NetworkResponse.ResponseJSONObject)?.let {

            // The response is cached to ipService.json before it is applied, so loadServiceIp can
            // reuse it later.
            Utils.saveJson(
                context = data.applicationContext,
                fileName = "ipService.json",
                json = it.response.toString()
            )
            saveIpToCommonParams(it.response)
        }

        (networkResponse as? NetworkResponse.ResponseError)?.let {
            // Unlike getKeys, a failed ip request is reported and not thrown, so the caller
            // continues without ip fields.
            KsCoreManager.reportError(it.errorItem)
        }
    }

    /**
     * Saves the given data from ip service [JSONObject] to the common params [SchemaObject]
     * if the event and its schema are available, for the recognized json keys.
     */
    private fun saveIpToCommonParams(
        ipJson: JSONObject
    ) {
        // Without a common_parameters schema, for example before handleSchema has run or when it
        // is disabled, none of the ip values are stored.
        val schema = data.eventSchemas[EventType.common_parameters]?.schema
        schema?.let {
            for (ipJsonKey in ipJson.keys()) {
                when (ipJsonKey) {
                    "city" -> {
                        setReportValue(
                            reportMap = it,
                            key = Name.ip_city,
                            value = Utils.getJsonStringValue(ipJson, ipJsonKey)
                        )
                    }

                    "query" -> {
                        setReportValue(
                            reportMap = it,
                            key = Name.ip,
                            value = Utils.getJsonStringValue(ipJson, ipJsonKey)
                        )
                    }

                    "proxy" -> {
                        // JSONObject.getBoolean also accepts the strings "true" and "false". Any
                        // other value reports is_vpn as an error.
                        try {
                            // A JSON true stores 1 and false stores 0.
                            setReportValue(
                                reportMap = it,
                                key = Name.is_vpn,
                                value = if (ipJson.getBoolean(ipJsonKey)) 1 else 0
                            )
                        } catch (e: Exception) {
                            setReportValue(it, Name.is_vpn, CustomReportValue.error)
                        }

                    }

                    "country" -> {
                        setReportValue(
                            reportMap = it,
                            key = Name.ip_country,
                            value = Utils.getJsonStringValue(ipJson, ipJsonKey)
                        )
                    }
                }
            }
        }
    }

    /**
     * Set static and dynamic data values for common params and set them using
     * [setReportValue].
     */
    private fun initCommonParams() {
        val schema = data.eventSchemas[EventType.common_parameters]?.schema
        schema?.let {

            setReportValue(it, Name.app_id, data.appId)
            setReportValue(it, Name.app_version, Utils.getAppVersionName(data.applicationContext))

            // A blank advertiser id is stored as force_error rather than as an empty value.
            val advertiserId = data.advertiserId
            setReportValue(
                it,
                Name.advertiser_id,
                if (advertiserId.isBlank()) {
                    CustomReportValue.force_error
                } else {
                    advertiserId
                }
            )
            // The device id is reported under legacy_user_id, while user_id comes from
            // handleUserId.
            setReportValue(it, Name.legacy_user_id, data.deviceId)
            setReportValue(it, Name.tracker_version, data.versionCode)
            setReportValue(it, Name.timezone_offset, Utils.currentTimezoneOffsetInMinutes)
            setReportValue(it, Name.timezone_name, Utils.currentTimezoneName)

            //vendor id
            val client = AppSet.getClient(data.applicationContext)
            // The AppSet id arrives asynchronously, so vendor_id is set only once the task
            // succeeds, after this method has returned. A failed task leaves it unset.
            val task: Task<AppSetIdInfo> = client.appSetIdInfo
            task.addOnSuccessListener { info ->
                Log.d("CoreVendorId", info.id)
                val id: String = info.id
                setReportValue(it, Name.vendor_id, id)
            }
        }
    }

    /**
     * A helper function which adds the given params to [reportMap]. First it creates another map
     * of entries whose report value is "none" (meaning should be set with current data available).
     * If the date is real time, provides the current time as well.
     * Like the function name implies, a common set of param key -> value.
     * Additional params, that are not common, are set later.
     *
     * @param type [EventType], used for some keys to put unique data for specific events.
     * @param reportMap The map containing the report. added common params to the map.
     * @param timeStamp The current timestamp for event time.
     */
    fun setCommonParams(
        type: EventType,
        reportMap: EnumMap<Name, SchemaObject>,
        timeStamp: Long,
        isInterstitialAd: Boolean = false
    ) {
        // Map of Name, SchemaObject whose report value is 'none'
        val noneValues = LinkedHashMap<Name, SchemaObject>()
        // Collects only the entries that are still none before any of them is set, so values
        // filled earlier, for example from the common schema, are left alone. The LinkedHashMap
        // keeps the EnumMap's key order.
        reportMap.forEach { entry ->
            if (entry.value.reportValue == CustomReportValue.none) {
                noneValues[entry.key] = entry.value
            }
        }

        //FILL SCHEMA VALUES
        noneValues.keys.forEach { key ->
            when (key) {
                Name.event_name -> {
                    setReportValue(reportMap, key, type.name)
                }

                Name.account_id -> {
                    // With a user, a missing account id becomes force_error. Without a user, the
                    // field stays none.
                    val id = if (UserManager.isUserExist) UserManager.accountIdOrNull
                        ?: CustomReportValue.force_error
                    else CustomReportValue.none
                    setReportValue(reportMap, key, id)
                }

                Name.product_id -> {

                    // The product id is required only for a subscribed user, where a missing value
                    // becomes force_error. Other users keep none.
                    val id =
                        if (UserManager.isUserExist && UserManager.isUserSubscribed) UserManager.productIdOrNull
                            ?: CustomReportValue.force_error
                        else CustomReportValue.none
                    setReportValue(reportMap, key, id)
                }

                Name.sub_expiration_date -> {
                    val expDate =
                        if (UserManager.isUserExist && UserManager.isUserSubscribed) UserManager.expirationDateOrNull
                            ?: CustomReportValue.force_error
                        else CustomReportValue.none

                    setReportValue(reportMap, key, expDate)
                }

                Name.experiment_id -> {
                    // With no experiment running, experiment_id is left as none.
                    if (AudienceManager.audience.experimentId.isNotBlank()) {
                        setReportValue(
                            reportMap,
                            key,
                            AudienceManager.audience.experimentId
                        )
                    }
                }

                Name.device_data -> {
                    // Each key of deviceData must name a Name constant, since Name.valueOf throws
                    // for any other string. The values go into the nested schema of the
                    // device_data entry.
                    deviceData.forEach { valueEntry ->
                        val deviceDataEvent = reportMap[key]
                        val schema = deviceDataEvent?.schema
                        schema?.let {
                            setReportValue(
                                it,
                                Name.valueOf(valueEntry.key),
                                valueEntry.value
                            )
                        }
                    }
                }

                Name.event_time -> {
                    setReportValue(reportMap, key, timeStamp)
                }

                Name.last_ad_req_id -> {
                    // Example: an interstitial ads event stores id X and reports it. The next
                    // page_view reports X and clears it, so a second page_view without a new
                    // interstitial leaves this field none.
                    if (type == EventType.page_view && interstitialUid.isNotBlank()) {
                        setReportValue(reportMap, key, interstitialUid)
                        interstitialUid = ""
                    } else if (type == EventType.ads && isInterstitialAd) {
                        // Only interstitial ads events start a new id. Other ads events leave the
                        // field untouched.
                        interstitialUid = java.util.UUID.randomUUID().toString()
                        setReportValue(reportMap, key, interstitialUid)
                    }
                }

                Name.last_pv_req_id -> {

                    if (type == EventType.page_view) {
                        // The page_view's own id is generated before it is reported, so the
                        // page_view and the events after it share this value until the next
                        // page_view.
                        pageViewUid = java.util.UUID.randomUUID().toString()
                    }

                    // Engagement events report the page-view id only when they are not
                    // interstitial. Other event types leave the field none.
                    if (type == EventType.page_view ||
                        type == EventType.ads ||
                        type == EventType.click ||
                        type == EventType.outbrain
                        || (type == EventType.engagement && !isInterstitialAd)
                    ) {
                        setReportValue(reportMap, key, pageViewUid)
                    }
                }

                else -> {

                    // Keys without a case here remain none in the report.
                    Log.d(
                        "unsuccessful",
                        "setCommonParams: Unhandled COMMON_PARAMS key = $key: "
                    )
                }
            }
        }
    }

    /**
     * Recomputed on each access, so orientation and screen size reflect the moment of the call.
     * The resolution reads as width x height, for example "1080x2400".
     */
    val deviceData
        get() = mapOf(
            "device_type" to data.platform,
            "device_model" to Build.MODEL,
            "device_os" to "Android",
            "device_os_version" to Build.VERSION.RELEASE,
            "device_screen_resolution" to (Utils.getScreenWidth(data.applicationContext)
                .toString() + "x" + Utils.getScreenHeight(data.applicationContext).toString()),
            "device_orientation" to Utils.getDeviceOrientation(data.applicationContext)
        )

    /**
     * Put 'user_create_date' value to common params from schema.
     * If was not created in shared preferences: saves it with current time parameter (or created date).
     */
    private fun handleUserCreateDate() {
        // The current time is only the fallback. Because the value is written back below, the
        // first call fixes the create date and later calls return that same stored value.
        val userCreateDate = Utils.getLongFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "user_create_date",
            System.currentTimeMillis()
        )

        val schema = data.eventSchemas[EventType.common_parameters]?.schema
        schema?.let {
            // Written only when a common_parameters schema exists, while the preference is saved
            // in any case.
            setReportValue(
                it,
                Name.user_create_date,
                userCreateDate
            )
        }

        //save to file
        Utils.saveLongToPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "user_create_date",
            userCreateDate
        )
    }

    /**
     * Put 'user_id' value to common params from schema.
     */
    fun handleUserId(): String {
        // Also returns the id so callers can use it without reading the schema.
        val userId = Utils.getUserId(data.applicationContext)
        val schema = data.eventSchemas[EventType.common_parameters]?.schema
        schema?.let {
            setReportValue(it, Name.user_id, userId)
        }
        return userId
    }

    /**
     * sets visit_id from saved value in shared prefs or creates new if session expired etc.
     */
    fun handleVisitId() {
        val visitId = Utils.getStringFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "visit_id"
        )

        // An existing visit id is reused only if the session is still live. A blank id or an
        // expired session starts a new visit.
        if (visitId.isNotBlank()
            && !didSessionExpired()
        ) {
            val schema = data.eventSchemas[EventType.common_parameters]?.schema
            schema?.let { setReportValue(it, Name.visit_id, visitId) }
        } else {
            //update report time
            Utils.saveLongToPreferences(
                data.applicationContext,
                data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                "reportTime",
                System.currentTimeMillis()
            )
            //create new visit id
            val newVisitId = java.util.UUID.randomUUID().toString()
            // Saving reportTime as now before creating the id makes didSessionExpired measure the
            // new session from this moment.
            Utils.saveStringToPreferences(
                data.applicationContext,
                this.data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
                "visit_id",
                newVisitId
            )

            val schema = this.data.eventSchemas[EventType.common_parameters]?.schema
            schema?.let {
                setReportValue(
                    it,
                    Name.visit_id,
                    newVisitId
                )
                // visit_first_event is set to 1 only when a new visit id is created.
                setReportValue(it, Name.visit_first_event, 1)
            }
        }
    }

    /**
     * Returns true if current time - last report time is bigger than session length (in milliseconds).
     * ignors empty last report time (case of first time).
     */
    fun didSessionExpired(): Boolean {
        // With no stored reportTime, the fallback is the current time, so the elapsed time is
        // about zero and the session counts as live on first use.
        val lastReportTime = Utils.getLongFromPreferences(
            data.applicationContext,
            data.applicationContext.getString(R.string.measurements_shared_preferences_file_key),
            "reportTime",
            System.currentTimeMillis()
        )

        // Example: with a 30-minute session and a report time 31 minutes ago, the difference
        // exceeds data.sessionTimeInMillis and the session has expired.
        return lastReportTime > 0 && (System.currentTimeMillis() - lastReportTime) > data.sessionTimeInMillis
    }

    /**
     * Loads keys [JSONObject] from file and sends it to be handles by [handleNotes].
     */
    suspend fun loadKeys(): Boolean = withContext(Dispatchers.IO) {
        // Reads the encrypted keys file. Anything unreadable or unparsable yields an empty object
        // and a false result.
        val json = Utils.loadEncryptedJson(data.applicationContext, "notes.bin")
        val jsonObject = try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }
        if (Utils.isNotEmpty(jsonObject)) {
            handleNotes(jsonObject)
            true
        } else false
    }

    /**
     * Requests the keys [JSONObject], sends it to be handled by [handleNotes] and saves it
     * to an encrypted file. Throws if the request failed or [data] is not initialized.
     */
    suspend fun getKeys(): Unit = withContext(Dispatchers.IO) {

        // The keys request is made without data.requestTimeout, unlike the ip request.
        val networkResponse = NetworkManager.get(KsCoreConfig.sources.notes)

        Log.d("checkCoroutines", "getKeys: response")
        if (networkResponse is NetworkResponse.ResponseJSONObject) {

            // The keys can only be stored in data, so a successful response still throws when
            // initData has not run.
            if (!isAppDataInitialized()) {
                throw KsDataException(
                    type = KsNetworkExceptionType.keys,
                    messageType = 10,
                    errorItem = null
                )
            }

            //handle data
            handleNotes(networkResponse.response)
            //save keys json
            Utils.saveEncryptedJson(
                data.applicationContext,
                "notes.bin",
                networkResponse.response.toString()
            )
        } else if (networkResponse is NetworkResponse.ResponseError) {
            // A failed request is thrown here, not reported, so the caller must handle it.
            throw KsNetworkException(
                type = KsNetworkExceptionType.keys,
                messageType = networkResponse.messageType,
                errorItem = networkResponse.errorItem
            )
        } else {
            // Any other response type also throws, with its own message type.
            throw KsNetworkException(
                type = KsNetworkExceptionType.keys,
                messageType = 9,
                errorItem = null
            )
        }
    }

    /**
     * Saves the given data from keys [JSONObject] to be handles by [data].
     */
    private fun handleNotes(response: JSONObject) {
        // Only the three listed note entries are copied into data.keys. Missing entries are filled
        // from getJsonStringValue's result for absent keys.
        val notes = Utils.getJsonObject(response, "notes")
        data.keys["note1_o"] = Utils.getJsonStringValue(notes, "note1_o")
        data.keys["note1_n"] = Utils.getJsonStringValue(notes, "note1_n")
        data.keys["note3"] = Utils.getJsonStringValue(notes, "note3")
    }

    /**
     * Prepares and encodes custom params.
     */
    fun getCustParams(
        custParams: String
    ): String {
        // Turns a JSON-like string into a query string. For example, {"a":"1","b":"2"} becomes
        // a=1&b=2 and then encodes to a%3D1%26b%3D2. Colons, commas and quotes inside values are
        // rewritten as well.
        val custParamsPrepared = prepareCustParams(
            custParams
        )
            .replace(":", "=")
            .replace(",", "&")
            .replace("\"", "")
            .replace("{", "")
            .replace("}", "")

        // Encoding runs on the whole string, so the = and & separators are percent-encoded too.
        return URLEncoder.encode(
            custParamsPrepared,
            "UTF-8"
        )
    }

    /**
     * Prepares custom params by replacing their placeholders with current values.
     */
    fun prepareCustParams(custParams: String): String {
        var customParams = custParams
        customParams = customParams.replace("%DEVICE_ID%", data.deviceId)
        customParams = customParams.replace("%APP_ID%", data.appId)
        customParams = customParams.replace("%DEVICE_TYPE%", data.platform)
        customParams = customParams.replace("%ADVERTISER_ID%", data.advertiserId)
        customParams =
            customParams.replace("%PRODUCT_BUNDLE_ID%", data.applicationContext.packageName)
        // A user counts as paying when a product id exists and is not blank, which makes
        // %IS_PAYING_USER% 1, otherwise 0.
        var paidUser = UserManager.productIdOrNull?.toString()
        if (paidUser == null) paidUser = ""
        customParams = customParams.replace("%IS_PAYING_USER%", if (paidUser.isBlank()) "0" else "1")
        customParams = customParams.replace("%IS_PAID_CONTENT%", "")
        customParams = customParams.replace("%HOUSE_NUMBERS%", "")
        customParams = customParams.replace(
            "%VERSION%",
            Utils.getAppVersionStringName(data.applicationContext)
        )
        customParams =
            customParams.replace("%LANGUAGE%", java.util.Locale.getDefault().language)
        customParams =
            customParams.replace("%CARRIER%", Utils.getCarrier(data.applicationContext))
        // The locale display name goes through encodeOnce before insertion. The other values are
        // inserted as they are.
        customParams = customParams.replace(
            "%LOCALE%",
            Utils.encodeOnce(java.util.Locale.getDefault().displayName)
        )
        customParams =
            customParams.replace("%PUSH_TRIGGER%", "")
        customParams = customParams.replace("%DEVICE_MODEL%", android.os.Build.MODEL)
        customParams = customParams.replace("%OS_TYPE%", "Android")
        customParams = customParams.replace("%OS_VERSION%", android.os.Build.VERSION.RELEASE ?: "")
        customParams = customParams.replace("%PUSH_TAGS%", "")
        customParams = customParams.replace(
            "%LOCATION_SUB_CAMPAIGN%",
            ""
        )
        customParams = customParams.replace("%VIDEO_FROM_TIME%", "")
        // Inserts a Double in the range from 0 up to 1000000 as its decimal string, so the result
        // can contain a decimal point.
        customParams = customParams.replace(
            "%RANDOM_NUMBER%",
            (Math.random() * 1000000).toString()
        )
        return customParams
    }

    /**
     * Fetches the audience for the given [context].
     */
    suspend fun getAudience(
        context: Context
    ): Unit =
        withContext(Dispatchers.IO) {
            // Runs the audience fetch on the IO dispatcher.
            fetchAudience(
                context
            )
        }

    /**
     * Clears cache data.
     */
    suspend fun clearCache(context: Context) {
        withContext(Dispatchers.IO) {
            // Runs the cache clearing on the IO dispatcher.
            clearCacheData(context)
        }
    }
}
