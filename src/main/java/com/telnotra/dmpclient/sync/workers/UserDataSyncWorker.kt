/*
 * Background job that refreshes user data through the repository and maps the outcome to a
 * WorkManager result.
 */
package com.telnotra.dmpclient.sync.workers

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.repository2.UserRepository2

class UserDataSyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val userRepository: UserRepository2
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        Log.d("UserDataSyncWorker", "Starting user data sync")

        return try {
            val result = userRepository.updateUserData()
            // A false return is treated as transient, so retry lets WorkManager run the work again
            // after its backoff.
            if (result) {
                Log.d("UserDataSyncWorker", "User data sync completed successfully")
                Result.success()
            } else {
                Log.d("UserDataSyncWorker", "User data sync failed. Retrying")
                Result.retry()
            }
        } catch (e: Exception) {
            // Any thrown exception is final: failure ends this work without further retries.
            Log.e("UserDataSyncWorker", "User data sync failed with error: ${e.message}")
            Result.failure()
        }
    }
}
