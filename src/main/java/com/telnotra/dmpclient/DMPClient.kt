/*
 * A singleton entry point that resolves its dependencies lazily from a Koin container. On first
 * init it turns the caller's builder into a DMPClientConfig, loads that config as a Koin module
 * and starts user data sync. Most calls check the initialized flag first, but setCategory and
 * userData do not. Event sends and category saves run on a shared coroutine scope, while userData
 * blocks the caller.
 */
package com.telnotra.dmpclient

import android.content.Context
import com.telnotra.dmpclient.api.gam.GAMService
import com.telnotra.dmpclient.api.jsbridge.JSBridge
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import app.config.DMPClientConfig
import app.di.ConfigModule
import app.koin.KoinSetup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.qualifier.named
import app.prefs.UserDataStorage
import app.repository.EventRepository
import app.sync.UserDataSyncScheduler

object DMPClient : DMPClientContract {

    /**
     * Set to true only at the end of init, after the config module is loaded, and never reset.
     */
    private var isInitialized = false
    val context by lazy { KoinSetup.koinApp.koin.get<Context>() }
    private val coroutineScope by lazy { KoinSetup.koinApp.koin.get<CoroutineScope>() }
    val userDataStorage by lazy { KoinSetup.koinApp.koin.get<UserDataStorage<UserData>>() }
    val eventRepository by lazy { KoinSetup.koinApp.koin.get<EventRepository>() }
    val categoryStorage by lazy { KoinSetup.koinApp.koin.get<UserDataStorage<String?>>(named("category")) }

    /**
     * The check runs only on first access; if it throws, Kotlin's lazy caches nothing, so a later
     * access after init retries and succeeds.
     */
    override val gam: GAMService by lazy {
        checkIsInitialized()
        return@lazy KoinSetup.koinApp.koin.get()
    }

    override val jsBridge: JSBridge by lazy {
        checkIsInitialized()
        return@lazy KoinSetup.koinApp.koin.get()
    }

    fun checkIsInitialized() {
        if(!isInitialized) throw IllegalStateException("SDK has not been initialized. Please call DMPClient.init() first.")
    }

    /**
     * Synchronized so that concurrent first calls cannot both load the config module; once
     * initialized, later calls and their builders are ignored.
     */
    @Synchronized
    override fun init(initBuilder: DMPClientConfigBuilder.() -> Unit) {
        if(!isInitialized) {
            DMPClientConfigBuilder().apply(initBuilder).apply {
                // An unset app name falls back to the host package name, e.g. "com.example.shop".
                if (app == null) app = context.packageName
            }.let { builder ->
                val config = DMPClientConfig(
                    externalUserId = builder.externalUserId,
                    umk = builder.umk,
                    data = builder.data,
                    category = builder.category,
                    contentTitle = builder.contentTitle,
                    tags = builder.tags,
                    browser = builder.browser,
                    device = builder.device,
                    country = builder.country,
                    city = builder.city,
                    location = builder.location,
                    refUrl = builder.refUrl,
                    page = builder.page,
                    userAgent = builder.userAgent,
                    app = builder.app,
                    envType = builder.envType
                )
                // Loading the config module here lets the Koin lookups that run later, such as gam
                // and jsBridge, see the config.
                KoinSetup.koinApp.koin.loadModules(listOf(ConfigModule.createModule(config)))
            }
            // Launched rather than awaited, so init returns before syncing starts.
            coroutineScope.launch {
                UserDataSyncScheduler.startSync(context)
            }
            isInitialized = true
        }
    }

    override fun trackEvent(event: Event) {
        checkIsInitialized()
        coroutineScope.launch { eventRepository.sendEvent(event) }
    }

    override fun trackUserData(): Flow<UserData> {
        checkIsInitialized()
        // Null emissions are dropped, so collectors only receive stored user data.
        return userDataStorage.observeUserData().filterNotNull()
    }

    override fun refreshUserData() {
        checkIsInitialized()
        // Unlike init, this calls startSync directly on the caller's thread.
        UserDataSyncScheduler.startSync(context)
    }

    override fun setCategory(category: String) {
        coroutineScope.launch { categoryStorage.saveUserData(category) }
    }

    override val userData: UserData?
        get() = runBlocking { userDataStorage.observeUserData().first() }
}
