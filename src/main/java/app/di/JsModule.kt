/*
 * Binds the JavaScript bridge: each JSInterface request builds a new WebJsInterface, while one
 * JsBridgeRegistry is shared and keeps the interface created when it is first resolved.
 */
package app.di

import app.jsbridge.JsBridgeRegistry
import app.jsbridge.WebJsInterface
import com.telnotra.dmpclient.api.jsbridge.JSBridge
import com.telnotra.dmpclient.api.jsbridge.JSInterface
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object JsModule {

    val jsModule = module { declare(module = this) }

    fun declare(module: Module) {
        with(module) {
            factory<JSInterface> {
                WebJsInterface(
                    context = get(),
                    userDataStorage = get(),
                    categoryStorage = get(named("category"))
                )
            }

            // Single, so its jsInterface is resolved once and reused by every later JSBridge
            // lookup.
            single<JSBridge> {
                JsBridgeRegistry(
                    jsInterface = get(),
                    categoryStorage = get(named("category")),
                )
            }
        }
    }

}
