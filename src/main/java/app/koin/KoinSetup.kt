/*
 * Starts an isolated Koin application for the library, loading the threading, core, storage,
 * network, worker and JS modules; start must run before koinApp is read.
 */
package app.koin

import android.content.Context
import app.di.CoreModules.coreModule
import app.di.JsModule.jsModule
import app.di.ThreadingModule.threadingModule
import app.di.networkModule
import app.di.storageModule
import app.di.workerModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

object KoinSetup {

    var koinApplication: KoinApplication? = null

    /** The isolated Koin application; [start] must have run. */
    val koinApp: KoinApplication get() = checkNotNull(koinApplication) { "KoinSetup.start() has not run" }

    fun start(context: Context) {
        // Later calls keep the first application and ignore their context.
        if (koinApplication != null) return
        // koinApplication creates a container that is not registered as the global Koin instance,
        // so the host app's own Koin setup stays separate.
        koinApplication = koinApplication {
            configure(context = context, koinApplication = this)
        }
    }

    private fun configure(context: Context, koinApplication: KoinApplication) {
        with(koinApplication) {
            androidContext(context)

            modules(
                threadingModule,
                coreModule,
                storageModule,
                networkModule,
                workerModule,
                jsModule
            )
        }
    }

}
