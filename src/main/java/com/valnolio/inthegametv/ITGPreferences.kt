/*
 * Wraps a SharedPreferences store holding user tokens keyed by environment and account, plus a
 * mute flag; every write uses commit, so it finishes synchronously before returning.
 */
package com.valnolio.inthegametv

import android.content.SharedPreferences
import androidx.core.content.edit

internal class ITGPreferences(
    private val prefs: SharedPreferences
) {

    fun setUserToken(env: String, accountID: String, token: String) {
        prefs.edit(commit = true) {
            // The key joins both parts: env "prod" with account "42" gives "itg_token_prod_42".
            putString("itg_token_${env}_${accountID}", token)
        }
    }

    fun getUserToken(env: String, accountID: String): String? {
        return prefs.getString("itg_token_${env}_${accountID}", null)
    }

    /**
     * Removes every key, so all tokens and the mute flag go at once.
     */
    fun resetAll() {
        prefs.edit(commit = true) {
            clear()
        }
    }

    fun setMuteItg(block: Boolean) {
        prefs.edit(commit = true) {
            putBoolean("mute_itg", block)
        }
    }

    fun getMuteItg(): Boolean {
        return prefs.getBoolean("mute_itg", false)
    }

}
