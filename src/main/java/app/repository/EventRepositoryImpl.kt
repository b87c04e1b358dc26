/*
 * Prepares and sends events. sendEvent switches to the injected dispatcher and hands the event to
 * sendEventCoroutine, which calls applyDefaults before posting. applyDefaults fills each missing
 * field in a fixed order: the event's own value first, then DMPClientConfig, then, for device,
 * location, user agent and userId, a live source. Any failure other than cancellation leaves the
 * event as it was.
 */
package app.repository

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.config.DMPClientConfig
import app.device.DeviceTypeProvider
import app.info.AppInfo
import app.prefs.UserDataStorage
import app.work.CurrentLocationAction
import app.work.LocationProvider
import api.EventApiClient
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.Priority
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The lint warning is suppressed because the only location request below runs after a runtime
 * ACCESS_FINE_LOCATION check.
 */
@SuppressLint("MissingPermission")
class EventRepositoryImpl(
    private val userDataStorage: UserDataStorage<UserData>,
    internal val categoryStorage: UserDataStorage<String?>,
    private val deviceTypeProvider: DeviceTypeProvider,
    private val locationProvider: LocationProvider,
    private val userAgentProvider: AppInfo,
    internal val dmpServerApi: EventApiClient,
    private val dispatcher: CoroutineDispatcher,
    private val config: DMPClientConfig,
) : EventRepository {

    override suspend fun sendEvent(event: Event) {
        // The caller suspends until the send finishes; the ApiSuccess or ApiError returned by
        // sendEventCoroutine is discarded here.
        withContext(dispatcher) { sendEventCoroutine(event) }
    }

    @SuppressLint("MissingPermission")
    internal suspend fun applyDefaults(event: Event): Event {
        // Everything sits inside one try, so a failure in any lookup returns the original event
        // rather than a partly filled copy.
        return try {
            val data = event.data ?: config.data
            val category = event.category ?: config.category
            val contentTitle = event.contentTitle ?: config.contentTitle
            val tags = event.tags ?: config.tags
            val browser = event.browser ?: config.browser
            // For example, if neither the event nor the config sets device, the name of the
            // detected device type enum constant is used.
            val device = event.device ?: config.device ?: deviceTypeProvider.detectDeviceType().name
            val country = event.country ?: config.country
            val city = event.city ?: config.city
            // Without a location on the event or in the config, ask for the current one if permitted
            val location = event.location ?: config.location ?: run {
                // Only the fine location permission is checked, so with coarse permission alone no
                // request is made and location stays null.
                if (ContextCompat.checkSelfPermission(
                        locationProvider.context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    // The request runs on the location provider's own dispatcher, asks for a fix
                    // within 5000 ms at balanced power, and uses whatever fetch returns.
                    withContext(locationProvider.dispatcher) {
                        CurrentLocationAction(
                            locationProvider,
                            CurrentLocationRequest.Builder()
                                .setDurationMillis(5000)
                                .setGranularity(Granularity.GRANULARITY_PERMISSION_LEVEL)
                                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                        ).fetch()
                    }
                } else null
            }
            val refUrl = event.refUrl ?: config.refUrl
            val page = event.page ?: config.page
            val userAgent = event.userAgent ?: config.userAgent ?: userAgentProvider.info
            // Stored user data is read only when the event has no userId; if nothing is stored,
            // userId stays null.
            val userId = event.userId ?: userDataStorage.loadUserData()?.userId
            val app = event.app ?: config.app
            val envType = event.envType ?: config.envType

            // Fields not listed here, such as type and timestamp, keep their original values.
            event.copy(
                data = data,
                category = category,
                contentTitle = contentTitle,
                tags = tags,
                browser = browser,
                device = device,
                country = country,
                city = city,
                location = location,
                refUrl = refUrl,
                page = page,
                userAgent = userAgent,
                userId = userId,
                app = app,
                envType = envType
            )
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so it is rethrown first to stop the
            // catch below from swallowing coroutine cancellation.
            throw e
        } catch (e: Exception) {
            Log.e("EventRepository", "Fail to apply defaults to event", e)
            event
        }
    }
}
