package app.sync

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import app.koin.KoinSetup
import app.repository2.UserRepository2
import com.telnotra.dmpclient.sync.workers.UserDataSyncWorker
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Utility object for scheduling user data synchronization.
 * Uses direct HTTP call first, with WorkManager as fallback.
 */
object UserDataSyncScheduler {
    
    /**
     * Attempts to sync user data immediately via direct HTTP call.
     * If that fails, schedules a WorkManager job as fallback.
     */
    fun startSync(context: Context) {
        try {
            // Get the repository from Koin
            val koinApp = KoinSetup.koinApp
            // Resolving here, outside the coroutine, sends a missing Koin setup or binding to the
            // outer catch.
            val repository: UserRepository2 = koinApp.koin.scopeRegistry.rootScope.get<UserRepository2>()

            // Try direct sync first
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = repository.updateUserData()
                    if (result) {
                        Log.d("UserDataSync", "Direct HTTP sync completed successfully")
                    } else {
                        // Fallback to WorkManager if direct sync failed
                        Log.w("UserDataSync", "Direct HTTP sync failed, falling back to WorkManager")
                        // A false result covers ApiError and any other non-success.
                        scheduleWorkManagerSync(context)
                    }
                } catch (e: Exception) {
                    Log.w("UserDataSync", "Direct HTTP sync failed with exception, falling back to WorkManager", e)
                    scheduleWorkManagerSync(context)
                }
            }
        } catch (e: Exception) {
            // If we can't even attempt direct sync, use WorkManager
            Log.w("UserDataSync", "Could not start direct sync, using WorkManager fallback", e)
            scheduleWorkManagerSync(context)
        }
    }

    fun scheduleWorkManagerSync(context: Context) {
        val request =
            OneTimeWorkRequestBuilder<UserDataSyncWorker>()
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    5,
                    TimeUnit.MINUTES,
                ).setConstraints(
                    Constraints
                        .Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build(),
                ).build()

        // KEEP drops this request while same-named work is pending or running, so repeated
        // fallbacks never stack syncs.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UserDataSyncWorker::class.java.simpleName,
            ExistingWorkPolicy.KEEP,
            request,
        )
        Log.d("UserDataSync", "WorkManager fallback scheduled")
    }
}
