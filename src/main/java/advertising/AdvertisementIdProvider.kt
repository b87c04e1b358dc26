package advertising

import android.content.Context
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class AdvertisementIdProvider(
    val context: Context,
    private val defaultDispatcher: CoroutineDispatcher,
) {
    /** The advertising id, or null when tracking is limited or it cannot be read. */
    suspend fun getAdvertisingId(): String? = withContext(defaultDispatcher) { AdvertisingIdLoader(this@AdvertisementIdProvider).load() }
}
