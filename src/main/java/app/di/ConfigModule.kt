/*
 * Wraps a caller-supplied DMPClientConfig in a Koin module so every resolution returns that same
 * instance.
 */
package app.di

import app.config.DMPClientConfig
import org.koin.core.module.Module
import org.koin.dsl.module

internal object ConfigModule {

    fun createModule(config: DMPClientConfig) = module { declare(config = config, module = this) }

    fun declare(config: DMPClientConfig, module: Module) {
        with(module) {
            single { config }
        }
    }

}
