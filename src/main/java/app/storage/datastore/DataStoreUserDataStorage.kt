/*
 * Keeps UserData in a DataStore whose value may be null. Saving replaces the whole stored value,
 * and loading takes the current value from the data flow.
 */
package app.storage.datastore

import androidx.datastore.core.DataStore
import app.prefs.UserDataStorage
import com.telnotra.dmpclient.model.UserData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class DataStoreUserDataStorage(
    private val dataStore: DataStore<UserData?>,
) : UserDataStorage<UserData> {
    override suspend fun saveUserData(userData: UserData) {
        dataStore.updateData { userData }
    }

    override fun observeUserData(): Flow<UserData?> = dataStore.data

    override suspend fun loadUserData(): UserData? = dataStore.data.firstOrNull()
}
