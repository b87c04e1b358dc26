/*
 * Checks three rules away from the network. EventRepositoryImpl.applyDefaults fills only the
 * fields an event leaves unset. JsonSerializer writes UserData so that it reads back equal, and
 * turns unreadable input into DataStore's CorruptionException. UserDataSyncWorker returns failure
 * when its repository throws. DmpTestStart.ensure starts the client once, and its Koin graph
 * supplies the repository.
 */
package com.telnotra.dmpclient

import androidx.datastore.core.CorruptionException
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.testing.TestListenableWorkerBuilder
import android.content.Context
import app.koin.KoinSetup
import app.repository.EventRepository
import app.repository.EventRepositoryImpl
import app.repository2.UserRepository2
import app.storage.datastore.JsonSerializer
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import com.telnotra.dmpclient.sync.workers.UserDataSyncWorker
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DmpRulesTest {

    private val context = DmpTestStart.ensure()

    @Test
    fun defaultsFillOnlyWhatTheEventLacksConfigBeforeDetection() = runBlocking {
        // The cast gives the test access to applyDefaults on the implementation.
        val repository = KoinSetup.koinApp.koin.get<EventRepository>() as EventRepositoryImpl
        val own = repository.applyDefaults(Event("x", device = "TV", app = "other", userId = "me"))
        // Fields the event sets are kept as given.
        assertEquals(listOf("TV", "other", "me"), listOf(own.device, own.app, own.userId))
        val filled = repository.applyDefaults(Event("x"))
        // The missing device and app take the defaults: MOBILE and the package name.
        assertEquals(listOf("MOBILE", context.packageName), listOf(filled.device, filled.app))
    }

    @Test
    fun storedUserDataRoundTripsAndUnreadableFileIsCorrupt() = runBlocking<Unit> {
        val out = ByteArrayOutputStream()
        val user = UserData(userId = "u", audiences = mapOf("a" to 1L), fillerPercentage = 5)
        JsonSerializer().writeTo(user, out)
        assertEquals(user, JsonSerializer().readFrom(ByteArrayInputStream(out.toByteArray())))
        assertThrows(CorruptionException::class.java) {
            // assertThrows takes a plain lambda, so the suspend readFrom needs its own runBlocking
            // inside it.
            runBlocking { JsonSerializer().readFrom(ByteArrayInputStream("{not json".toByteArray())) }
        }
    }

    @Test
    fun workerFailsWhenTheRepositoryThrows() = runBlocking {
        val throwing = object : UserRepository2 {
            // Every call throws, so the worker sees an exception rather than a false result.
            override suspend fun updateUserData(): Boolean = throw IllegalStateException("down")
        }
        // This factory ignores the class name and builds the worker with the throwing repository
        // every time.
        val factory = object : WorkerFactory() {
            override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
                UserDataSyncWorker(appContext, workerParameters, throwing)
        }
        val worker = TestListenableWorkerBuilder<UserDataSyncWorker>(context).setWorkerFactory(factory).build()
        // A thrown exception gives failure, while the 500 answer in DMPClientTest gives retry.
        assertEquals(ListenableWorker.Result.failure(), worker.doWork())
    }
}
