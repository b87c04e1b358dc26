/*
 * Provides coroutine dispatchers, distinguished by name qualifiers, and one shared CoroutineScope.
 */
package app.di

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

object ThreadingModule {

    val threadingModule = module { declare(module = this) }

    fun declare(module: Module) {
        with(module) {
            single(qualifier = named("IO")) { Dispatchers.IO }
            single(qualifier = named("Default")) { Dispatchers.Default }
            // Typed explicitly because Dispatchers.Main is a MainCoroutineDispatcher; this lets it
            // resolve where a CoroutineDispatcher is requested.
            single<CoroutineDispatcher>(qualifier = named("Main")) { Dispatchers.Main }

            // SupervisorJob keeps one failing child coroutine from cancelling the rest of the
            // scope.
            single {
                CoroutineScope(Dispatchers.Default + SupervisorJob())
            }
        }
    }

}
