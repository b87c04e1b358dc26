/*
 * Sends Ktor client log lines to Logcat as verbose "KTOR" entries.
 */
package app.di

import android.util.Log
import io.ktor.client.plugins.logging.Logger

internal class KtorLogger : Logger {
    override fun log(message: String) {
        Log.v("KTOR", message)
    }
}
