/*
 * Provides user data persistence: a file-backed DataStore holding nullable UserData, wrapped as
 * the UserData storage singleton, plus a separate in-memory storage under the "category"
 * qualifier.
 */
package app.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.dataStoreFile
import app.prefs.UserDataStorage
import app.storage.datastore.DataStoreUserDataStorage
import app.storage.datastore.JsonSerializer
import app.storage.memory.InMemoryUserDataStorage
import com.telnotra.dmpclient.model.UserData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.koin.core.qualifier.named
import org.koin.dsl.module

val storageModule = module {

    // A factory builds a new DataStore per resolution; the single below resolves it once.
    factory<DataStore<UserData?>> {
        DataStoreFactory.create(
            serializer = JsonSerializer(),
            corruptionHandler = ReplaceFileCorruptionHandler(
                produceNewData = {
                    null
                }
            ),
            scope = CoroutineScope(get<CoroutineDispatcher>(named("IO")) + SupervisorJob()),
            produceFile = {
                get<Context>().dataStoreFile("userdata_prefs.json")
            }
        )
    }

    single <UserDataStorage<UserData>> { DataStoreUserDataStorage(get<DataStore<UserData?>>()) }
    // This is the storage that EventRepository requests by the "category" name.
    single <UserDataStorage<String?>>(named("category")){ InMemoryUserDataStorage() }
}
