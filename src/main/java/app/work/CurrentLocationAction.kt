/*
 * Requests a one-shot current location through the shared fused client, returning null on any
 * exception.
 */
package app.work

import android.location.Location

import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.tasks.CancellationTokenSource

import kotlinx.coroutines.tasks.await

class CurrentLocationAction(
    private val fusedClient: LocationProvider,
    private val currentLocation: CurrentLocationRequest.Builder,
) {
    /**
     * Builds a new request from the builder on every call; a fresh token source is never
     * cancelled, so the task runs until it completes.
     */
    suspend fun fetch(): Location? = try {
        fusedClient.fusedClient.value.getCurrentLocation(
            currentLocation.build(),
            CancellationTokenSource().token,
        ).await()   // awaits the task result
    } catch (e: SecurityException) {
        e.printStackTrace();
        null
    } catch (e: Exception) {
        e.printStackTrace();
        null
    }
}
