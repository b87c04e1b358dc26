/*
 * Lets WorkManager build workers through Koin. Each worker class name is looked up as a named
 * ListenableWorker definition in the root scope, and the WorkerParameters are passed to that
 * definition as its parameter.
 */
package app.koin2

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import org.koin.core.Koin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class KoinWorkerFactory(
    private val koin: Koin,
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters,
    ): ListenableWorker? {
        val qualifier = named(workerClassName)
        // getOrNull returns null instead of throwing when no definition matches the name.
        return koin.scopeRegistry.rootScope.getOrNull(
            clazz = ListenableWorker::class,
            qualifier = qualifier,
        ) {
            workerParameters.toParametersHolder()
        }
    }
}

private fun WorkerParameters.toParametersHolder(): ParametersHolder = parametersOf(this)
