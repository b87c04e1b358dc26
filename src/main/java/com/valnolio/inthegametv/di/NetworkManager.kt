/*
 * Builds and hands out the app's OkHttp clients and API service objects, rebuilding each only when
 * the setting it depends on changes. Every public getter reads the current LibraryModule settings,
 * wraps them in a small data-class key and asks a single-entry InstanceCache for the matching
 * value. A cache keeps just one value, so switching environment or log flag replaces the old
 * instance rather than adding a second one. The service caches key on the environment string, the
 * client caches key on the log flag, and authNoLogClient is not cached at all.
 */
package com.valnolio.inthegametv.di

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.network.AuthTokenInterceptor
import com.valnolio.inthegametv.network.ITGAnalyticsService
import com.valnolio.inthegametv.network.ITGLoggerInterceptor
import com.valnolio.inthegametv.network.ITGService
import com.valnolio.inthegametv.network.UserAgentInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

internal object NetworkManager {
    /**
     * Data-class equality on the environment string is what lets the caches tell whether the
     * environment has changed.
     */
    private data class ClientKey(val env: String)

    // --- minimal thread-safe single-entry cache ---
    private class InstanceCache<K, V>(
        private val create: (K) -> V,
        private val dispose: ((V) -> Unit)? = null
    ) {
        /**
         * Both fields are read and written only inside synchronized(lock), so concurrent getters
         * see a matching key and value pair.
         */
        private var lastKey: K? = null
        private var lastValue: V? = null
        private val lock = Any()

        fun get(key: K): V = synchronized(lock) {
            // Rebuilds on a key mismatch or an empty slot. For example, after the log flag goes
            // from true to false, LoggerKey(false) != LoggerKey(true), so the old client is passed
            // to dispose and a new one is created.
            if (lastKey != key || lastValue == null) {
                // drop old
                lastValue?.let { dispose?.invoke(it) }
                lastValue = create(key)
                lastKey = key
            }
            // Non-null here because either the check above passed with a stored value or the block
            // just assigned one.
            lastValue!!
        }

        /**
         * Resets the slot to empty, so the next get creates a new value whatever key it is given.
         */
        fun clear() = synchronized(lock) {
            lastValue?.let { dispose?.invoke(it) }
            lastKey = null
            lastValue = null
        }
    }

    // Cache OkHttpClients per logger flag
    private data class LoggerKey(val enableLogs: Boolean)

    /**
     * Interceptors run in the order added, so the user-agent interceptor handles each request
     * first and the auth token interceptor last. The profiler is included only when logging is
     * enabled.
     */
    private val authOkHttpClient = InstanceCache<LoggerKey, OkHttpClient>(
        create = { key ->
            if (key.enableLogs) {
                OkHttpClient().newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(ITGLoggerInterceptor())
                    .addInterceptor(OkHttpProfilerInterceptor())
                    .addInterceptor(
                        AuthTokenInterceptor(
                            ITGPreferencesModule.ITGPreferences,
                            RepositoryModule.userRepository
                        )
                    )
                    .build()
            } else {
                OkHttpClient().newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(ITGLoggerInterceptor())
                    .addInterceptor(
                        AuthTokenInterceptor(
                            ITGPreferencesModule.ITGPreferences,
                            RepositoryModule.userRepository
                        )
                    )
                    .build()
            }
        },
        dispose = { _ -> }
    )

    /**
     * Same setup as the auth client but without token handling, plus a connection pool that holds
     * up to 35 idle connections and keeps each alive for 5 minutes.
     */
    private val okHttpClient = InstanceCache<LoggerKey, OkHttpClient>(
        create = { key ->
            if (key.enableLogs) {
                OkHttpClient().newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(ITGLoggerInterceptor())
                    .addInterceptor(OkHttpProfilerInterceptor())
                    .connectionPool(
                        ConnectionPool(
                            35,
                            5,
                            TimeUnit.MINUTES
                        )
                    )
                    .build()
            } else {
                OkHttpClient().newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(ITGLoggerInterceptor())
                    .connectionPool(
                        ConnectionPool(
                            35,
                            5,
                            TimeUnit.MINUTES
                        )
                    )
                    .build()
            }
        },
        dispose = { _ -> }
    )

    /**
     * The key only decides when to rebuild. The factory reads LibraryModule.environment itself
     * rather than using the key.
     */
    private val analyticsServiceCache = InstanceCache<ClientKey, ITGAnalyticsService>(
        create = { _ -> provideAnalyticsService() },
        dispose = { _ -> }
    )

    private val authorizedServiceCache = InstanceCache<ClientKey, ITGService>(
        create = { _ -> provideAuthorizedService() },
        dispose = { _ -> }
    )

    private val baseServiceCache = InstanceCache<ClientKey, ITGService>(
        create = { _ -> provideCommonService() },
        dispose = { _ -> }
    )

    internal val analyticsService: ITGAnalyticsService
        get() {
            // The key is built from the environment's string form, so two environments with the
            // same string would share one instance.
            return analyticsServiceCache.get(ClientKey(LibraryModule.environment.toString()))
        }

    internal val authorizedService: ITGService
        get() = authorizedServiceCache.get(ClientKey(LibraryModule.environment.toString()))

    internal val baseService: ITGService
        get() = baseServiceCache.get(ClientKey(env = LibraryModule.environment.toString()))

    val client: OkHttpClient
        get() = okHttpClient.get(LoggerKey(LibraryModule.enableLogs))

    val authClient: OkHttpClient
        get() = authOkHttpClient.get(LoggerKey(LibraryModule.enableLogs))

    val authNoLogClient: OkHttpClient
        get() {
            // Not cached: each read builds a new client, and that client has no logger
            // interceptor.
            return OkHttpClient().newBuilder()
                .addInterceptor(UserAgentInterceptor())
                .addInterceptor(AuthTokenInterceptor(ITGPreferencesModule.ITGPreferences, RepositoryModule.userRepository))
                .build()
        }

    private fun provideAnalyticsService(): ITGAnalyticsService =
        ITGAnalyticsService.create(
            LibraryModule.environment.apiBaseURL,
            true, false
        )
    /**
     * The authorized and common services differ only in the boolean passed to ITGService.create.
     */
    private fun provideAuthorizedService(): ITGService =
        ITGService.create(
            LibraryModule.environment.apiBaseURL,
            true
        )
    private fun provideCommonService(): ITGService =
        ITGService.create(
            LibraryModule.environment.apiBaseURL,
            false
        )

}
