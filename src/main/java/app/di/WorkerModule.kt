package app.di

import androidx.work.ListenableWorker
import com.telnotra.dmpclient.sync.workers.UserDataSyncWorker
import org.koin.core.qualifier.TypeQualifier
import org.koin.dsl.bind
import org.koin.dsl.module

val workerModule = module {
    // Registers the worker under its class qualifier and binds it to ListenableWorker for worker
    // lookups.
    factory<UserDataSyncWorker>(TypeQualifier(UserDataSyncWorker::class), UserDataSyncWorkerFactory())
        .bind<ListenableWorker>()
}
