/*
 * Starts the shared Koin container at app startup through androidx.startup, with no initializers
 * required to run first.
 */
package com.telnotra.dmpclient.startupinitializers

import android.content.Context
import androidx.startup.Initializer
import app.koin.KoinSetup

internal class IsolatedKoinContextInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        KoinSetup.start(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
