/*
 * Holds process-wide settings and shared coroutine dispatchers for the library. initializeDI
 * stores the application context, and optionally the environment, under a lock. The other modules
 * read applicationContext from here lazily, so initializeDI must run before them, or the read
 * throws UninitializedPropertyAccessException. Each setting is @Volatile, so every thread sees the
 * latest write, and its setter is internal to the module. Each dispatcher wraps its own executor,
 * created when this object is first used.
 */
package com.valnolio.inthegametv.di

import android.content.Context
import com.google.gson.Gson
import com.valnolio.inthegametv.network.ITGEnvironment
import java.util.concurrent.Executors
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

object LibraryModule {
    @Volatile
    lateinit var applicationContext: Context
        internal set
    @Volatile
    var environment: ITGEnvironment = ITGEnvironment.V2_7
        internal set
    @Volatile
    var enableLogs = false
        internal set
    /**
     * Starts true. The JvmName on the function below keeps it from clashing on the JVM with this
     * property's own isMainThreadHealthy() getter.
     */
    @Volatile
    var isMainThreadHealthy: Boolean = true
        internal set

    // The same flag in the call form most callers use.
    @JvmName("isMainThreadHealthyNow")
    fun isMainThreadHealthy(): Boolean = isMainThreadHealthy
    @Volatile
    var accountId: String = ""
        internal set
    @Volatile
    var channelSlug: String = ""
        internal set
    /**
     * Unlike accountId and channelSlug this can be set to null, although it starts as an empty
     * string.
     */
    @Volatile
    var foreignId: String? = ""
        internal set

    internal val gson = Gson()

    /**
     * Up to thirty frame tasks can run at once. Each single-thread dispatcher below runs its tasks
     * one at a time, in the order they were submitted.
     */
    internal val frameDispatcher =
        Executors.newFixedThreadPool(30).asCoroutineDispatcher()
    internal val renderFrameDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    internal val rotationDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val secondaryITGDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val mainITGDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val logsDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val internalLogITGDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    internal val singleThreadDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    internal val clockSchedulingDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    fun initializeDI(_applicationContext: Context) {
        synchronized(this) {
            // Only the application-wide context is kept, so a passed Activity is not held here.
            applicationContext = _applicationContext.applicationContext
        }
    }

    /**
     * The lock stops concurrent initializeDI calls from interleaving. The one-argument overload
     * leaves environment at V2_7.
     */
    fun initializeDI(_applicationContext: Context, _environment: ITGEnvironment) {
        synchronized(this) {
            applicationContext = _applicationContext.applicationContext
            environment = _environment
        }
    }
}
