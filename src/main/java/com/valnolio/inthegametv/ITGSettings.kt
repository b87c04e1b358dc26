/*
 * Exposes settings to the host app. Construction first initializes the library's dependency graph
 * from the given context, then takes the preferences wrapper and user repository from it. The mute
 * flag passes straight through to preferences.
 */
package com.valnolio.inthegametv

import android.content.Context
import com.valnolio.inthegametv.di.ITGPreferencesModule
import com.valnolio.inthegametv.di.LibraryModule
import com.valnolio.inthegametv.di.RepositoryModule
import com.valnolio.inthegametv.domain.repository.UserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ITGSettings(context: Context) {

    private val preferences: ITGPreferences
    private val userRepository: UserRepository

    init {
        LibraryModule.initializeDI(context)
        preferences = ITGPreferencesModule.ITGPreferences
        userRepository = RepositoryModule.userRepository
    }

    fun clearAll() {
        // runBlocking holds the calling thread until clearAllData has finished on the IO
        // dispatcher, so clearAll returns only once the data is gone.
        runBlocking {
            withContext(Dispatchers.IO) {
                userRepository.clearAllData()
            }
        }
    }

    /**
     * Persists the mute setting.
     */
    fun setMuteItg(block: Boolean) {
        preferences.setMuteItg(block)
    }

    fun getMuteItg(): Boolean {
        return preferences.getMuteItg()
    }
}
