/*
 * Lazily builds one Room database and one private SharedPreferences file from
 * LibraryModule.applicationContext, so LibraryModule.initializeDI must run before either is first
 * read.
 */
package com.valnolio.inthegametv.di

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import com.valnolio.inthegametv.data.db.AppDatabase

object DatabaseModule {
    internal val DB by lazy {
        provideDB()
    }

    /**
     * When no migration path exists for a schema version change, Room drops and recreates the
     * tables, so stored rows are lost.
     */
    internal fun provideDB() =
        Room.databaseBuilder(
            LibraryModule.applicationContext,
            AppDatabase::class.java,
            "ITG"
        ).fallbackToDestructiveMigration().build()

    internal val sharedPreferences by lazy { provideSharedPreferences() }

    internal fun provideSharedPreferences(): SharedPreferences {
        // The file is named after the app's package name.
        return LibraryModule.applicationContext.getSharedPreferences(
            LibraryModule.applicationContext.packageName,
            Context.MODE_PRIVATE
        )
    }
}
