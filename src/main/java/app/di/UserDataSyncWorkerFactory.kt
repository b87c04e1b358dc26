/*
 * Builds UserDataSyncWorker for Koin, taking context, worker parameters and repository from the
 * Scope argument by type.
 */
package app.di

import com.telnotra.dmpclient.sync.workers.UserDataSyncWorker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class UserDataSyncWorkerFactory : (Scope, ParametersHolder) -> UserDataSyncWorker {
    override fun invoke(
        parameters: Scope,
        params: ParametersHolder,
    ): UserDataSyncWorker {
        return UserDataSyncWorker(
            appContext = parameters.get(),
            workerParams = parameters.get(),
            userRepository = parameters.get()
        )
    }

}
