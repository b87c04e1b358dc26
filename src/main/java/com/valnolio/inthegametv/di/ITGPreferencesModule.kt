/*
 * Lazily wraps DatabaseModule's shared preferences in one ITGPreferences, so applicationContext
 * must be set first.
 */
package com.valnolio.inthegametv.di

import com.valnolio.inthegametv.ITGPreferences

object ITGPreferencesModule {
    internal val ITGPreferences by lazy {
        provideITGPreferences()
    }

    internal fun provideITGPreferences() =
        ITGPreferences(DatabaseModule.sharedPreferences)
}
