/*
 * Lazily builds one fused location client from the held context on the first read of
 * fusedClient.value.
 */
package app.work

import android.content.Context

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices

import kotlinx.coroutines.CoroutineDispatcher

class LocationProvider(
    val context: Context,
    val dispatcher: CoroutineDispatcher,
) {
    /**
     * Default lazy is synchronized, so concurrent first reads still build a single client.
     */
    val fusedClient = lazy {
        createFusedLocationClient(this)
    }

    companion object {
        private fun createFusedLocationClient(provider: LocationProvider): FusedLocationProviderClient {
            return LocationServices.getFusedLocationProviderClient(provider.context)
        }
    }
}
