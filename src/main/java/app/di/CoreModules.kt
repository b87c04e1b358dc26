/*
 * Registers the core service bindings as Koin factories, so each injection builds a fresh
 * instance; the dispatchers and the "category" storage they need come from the other modules
 * loaded alongside.
 */
package app.di

import advertising.AdvertisementIdProvider
import app.ads.GamServiceImpl
import app.device.DeviceTypeDetector
import app.device.DeviceTypeProvider
import app.info.AppInfo
import app.info.AppInfoProvider
import app.work.LocationProvider
import com.telnotra.dmpclient.api.gam.GAMService
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal object CoreModules {

    val coreModule = module { declare(module = this) }

    fun declare(module: Module) {
        with(module) {
            // Needs the dispatcher registered under the "Default" qualifier, which ThreadingModule
            // provides.
            factory<AdvertisementIdProvider> {
                AdvertisementIdProvider(
                    context = get(),
                    defaultDispatcher = get(named("Default"))
                )
            }

            // DeviceTypeProvider is served by DeviceTypeDetector.
            factory<DeviceTypeProvider> { DeviceTypeDetector(context = get()) }

            // categoryStorage must be the binding named "category"; the other two resolve by type
            // alone.
            factory<GAMService> {
                GamServiceImpl(
                    userDataStorage = get(),
                    categoryStorage = get(named("category")),
                    defaultConfig = get(),
                )
            }

            factory<LocationProvider> {
                LocationProvider(
                    context = get(),
                    dispatcher = get(named("Default"))
                )
            }

            // Bound to the AppInfo interface, so callers get AppInfoProvider without naming it.
            factory<AppInfo> {
                AppInfoProvider(
                    context = get()
                )
            }

        }
    }
}
