/*
 * Stores key/value log entries through a LogDao and turns them into text reports that are sent
 * with device and app details. The add methods write one row per map entry, tagged with log type 0
 * for general events, 1 for player events or 2 for history events. Each send method reads the
 * first list from its Flow, joins the rows into one string and builds an appInfo query fragment.
 * It then hands both to NetworkManager.sendLog, with appInfo replacing the %APP_INFO% placeholder
 * in the configured sendLog template.
 */
package com.jalnovan.kscore.logs

import android.content.Context
import android.os.Build
import android.util.Log
import com.jalnovan.kscore.KsCoreManager
import com.jalnovan.kscore.R
import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.Utils
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class LogRepositoryLocal(private val dao: LogDao) {
    private val line = "***********************************************************************************************************************************"
    private val shortLine = "*********************************************************"

    /**
     * Each send and ready check reads only the first list these flows emit, as a snapshot; later
     * changes are not seen.
     */
    val log: Flow<List<KsLog>> = dao.getLogs()
    val playerLog: Flow<List<KsLog>> = dao.getPlayerLogs()
    val historyLog: Flow<List<KsLog>> = dao.getHistoryLogs()

    /**
     * Returns false both when the first emitted list is empty and when the flow completes without
     * emitting.
     */
    suspend fun isLogReady(): Boolean = log.firstOrNull()?.isNotEmpty() ?: false

    suspend fun isPlayerLogReady(): Boolean = playerLog.firstOrNull()?.isNotEmpty() ?: false

    suspend fun clearDB() = dao.clearDB()

    suspend fun clearAllOfType(type: Int) = dao.clearAllOfType(type)

    /**
     * All rows from one map share the same timestamp; an empty map inserts nothing.
     */
    suspend fun addEvent(time: Long, data: Map<String, String>) {
        data.forEach { (key: String, value: String) ->
            dao.insertLog(KsLog(timestamp = time, logType = 0, key = key, value = value))
        }
    }

    suspend fun addPlayerEvent(time: Long, data: Map<String, String>) {
        data.forEach { (key: String, value: String) ->
            dao.insertLog(KsLog(timestamp = time, logType = 1, key = key, value = value))
            Log.d("addPlayerEvent", "addPlayerEvent: timestamp = $time | key = $key | value = $value ")
        }
    }

    /**
     * The timestamp is read from the clock per entry, so entries from one map can get different
     * times.
     */
    suspend fun addHistoryLogEvent(data: Map<String, String>) {
        data.forEach { (key: String, value: String) ->
            dao.insertLog(KsLog(timestamp = System.currentTimeMillis(), logType = 2, key = key, value = value))
            Log.d("addPlayerEvent", "addPlayerEvent: timestamp = ${System.currentTimeMillis()} | key = $key | value = $value ")
        }
    }

    suspend fun getHistoryLog(): String {
        var logFile = ""
        historyLog.firstOrNull()?.forEach { item ->
            logFile += "$shortLine\n"
            // No newline is added after the value, so the closing line follows it directly unless
            // the value ends with one.
            logFile += item.value
            logFile += "$shortLine\n\n"
        }
        return logFile
    }

    suspend fun sendLogFile(context: Context) {
        var logFile = ""
        log.firstOrNull()?.forEach { item ->
            logFile += "$line\n\n"
            // Each row becomes time, tab, key, tab, value, tab; for key "a" and value "b" the text
            // ends "\ta\tb\t".
            logFile += "${getLog(item)}\n\n"
            logFile += "$line\n\n\n"
        }
        Log.d("KsLog", "entries = ${log.firstOrNull()?.size}")
        val versionString = Build.VERSION.RELEASE
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val hardware = Build.HARDWARE
        val product = Build.PRODUCT
        val model = Build.MODEL
        val device = Build.DEVICE
        val board = Build.BOARD
        val display = Build.DISPLAY
        val deviceId = KsCoreManager.getDeviceId()
        val version = Utils.getAppVersionName(context)
        val subversion = Utils.getAppVersionCode(context)
        val value = Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "user_id")
        // %0A is a URL-encoded newline, so once sent each key=value pair arrives on its own line.
        val appInfo = "platform=Android%0AosVersion=$versionString%0Amanufacturer=$manufacturer%0Abrand=$brand%0Ahardware=$hardware%0Aproduct=$product%0Amodel=$model%0Adevice=$device%0Aboard=$board%0Adisplay=$display%0AdeviceId=$deviceId%0AappVersion=$version($subversion)%0Adomo_user_id=$value%0Avisit_id=${Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "visit_id")}"

        Log.d("logloglog", logFile)

        NetworkManager.sendLog(sendLog = KsCoreConfig.getSources().sendLog.replace("%APP_INFO%", appInfo), context = context, log = logFile)
    }

    /**
     * Rows carry no timestamps here, only key and value.
     */
    suspend fun sendPlayerLog(context: Context) {
        var logFile = ""
        playerLog.firstOrNull()?.forEach { item ->
            logFile += "${getDataString(item)}"
        }
        // Removing every tab joins keys and values directly: rows ("a","b") and ("c","d") become
        // "abcd", and any tabs inside values are lost too.
        logFile = logFile.replace("\t", "")

        Log.d("KsLog", "logFile")

        val version = Build.VERSION.RELEASE
        val vendor = Build.MANUFACTURER
        val deviceId = KsCoreManager.getDeviceId()
        val appVersion = Utils.getAppVersionName(context)
        val subversion = Utils.getAppVersionCode(context)
        val value = Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "user_id")
        val appInfo = "platform=Android%0AosVersion=$version%0Avendor=$vendor%0AdeviceId=$deviceId%0Aversion=$appVersion($subversion)%0Adomo_user_id=$value%0Avisit_id=${Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "visit_id")}"

        Log.d("logloglog", logFile)

        NetworkManager.sendLog(sendLog = KsCoreConfig.getSources().sendLog.replace("%APP_INFO%", appInfo), context = context, log = logFile)
    }

    /**
     * Uses the same delimited text as getHistoryLog and the shorter appInfo also used by
     * sendPlayerLog.
     */
    suspend fun sendHistoryLog(context: Context) {
        val logFile = getHistoryLog()
        Log.d("KsLog", "\n$logFile")

        val version = Build.VERSION.RELEASE
        val vendor = Build.MANUFACTURER
        val deviceId = KsCoreManager.getDeviceId()
        val appVersion = Utils.getAppVersionName(context)
        val subversion = Utils.getAppVersionCode(context)
        val value = Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "user_id")
        val appInfo = "platform=Android%0AosVersion=$version%0Avendor=$vendor%0AdeviceId=$deviceId%0Aversion=$appVersion($subversion)%0Adomo_user_id=$value%0Avisit_id=${Utils.getStringFromPreferences(context, context.getString(R.string.measurements_shared_preferences_file_key), "visit_id")}"

        Log.d("logloglog", logFile)

        NetworkManager.sendLog(sendLog = KsCoreConfig.getSources().sendLog.replace("%APP_INFO%", appInfo), context = context, log = logFile)
    }

    private fun getLog(log: KsLog): String = getTimeString(log.timestamp) + "\t" + getDataString(log)

    /**
     * Times are always formatted in the Asia/Jerusalem zone, whatever the device zone is, so
     * reports from different devices line up. A new formatter is built on each call.
     */
    private fun getTimeString(timestamp: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        .apply { this.timeZone = TimeZone.getTimeZone("Asia/Jerusalem") }
        .format(timestamp)

    /**
     * The trailing tab lets getLog output stay tab-separated before sendLogFile adds its own line
     * breaks.
     */
    private fun getDataString(log: KsLog): String = "${log.key}\t${log.value}\t"

}
