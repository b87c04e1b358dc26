/*
 * Registers WorkManager with a worker factory backed by the Koin container, so workers can receive
 * constructor dependencies from it.
 */
package com.telnotra.dmpclient.startupinitializers

import android.content.Context
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager
import app.koin.KoinSetup
import app.koin2.KoinWorkerFactory

internal class WorkManagerInitializer : Initializer<WorkManager> {

    override fun create(context: Context): WorkManager {
        val config = Configuration.Builder()
            .setWorkerFactory(KoinWorkerFactory(KoinSetup.koinApp.koin))
            .build()
        // This must come before getInstance, and WorkManager allows it only once per process.
        WorkManager.initialize(context, config)
        return WorkManager.getInstance(context)
    }

    /**
     * Listing the Koin initializer makes androidx.startup run it first, so koinApp exists before
     * the factory reads it.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> =
        listOf(IsolatedKoinContextInitializer::class.java)
}
