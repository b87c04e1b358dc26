package advertising

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdLoader(private val provider: AdvertisementIdProvider) {

    fun load(): String? {
        return try {
            val info = AdvertisingIdClient.getAdvertisingIdInfo(provider.context)
            // No id is reported when the user has limited ad tracking.
            if (info.isLimitAdTrackingEnabled) null else info.id
        } catch (e: Exception) {
            // Any failure to fetch the id is logged and reported as null, the same as limited
            // tracking.
            e.printStackTrace()
            null
        }
    }
}
