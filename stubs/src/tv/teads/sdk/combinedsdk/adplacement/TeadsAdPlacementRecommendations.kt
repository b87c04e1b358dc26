// Stand-in for the Teads combined SDK's recommendations placement (the SDK is not served here).
// It fetches the recommendations as JSON from the article URL with the widget id and index as
// query parameters (the config points that URL at the stand-in server):
//   {"recommendations":[{"content":..,"thumbnail":{"url":..},"isPaid":..,"sourceName":..,"url":..}]}
package tv.teads.sdk.combinedsdk.adplacement

import com.fentario.OBSDK.Entities.OBRecommendation
import com.fentario.OBSDK.Entities.OBThumbnail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.teads.sdk.combinedsdk.adplacement.config.TeadsAdPlacementRecommendationsConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class TeadsAdPlacementRecommendations(
    private val config: TeadsAdPlacementRecommendationsConfig,
    // Placement events: (event name, widget id, widget index).
    private val listener: (String, String, Int) -> Unit
) {
    class Recommendations(val all: List<OBRecommendation>)

    /** Throws IOException when the request fails or the answer is not the JSON above. */
    suspend fun loadAdSuspend(): Recommendations = withContext(Dispatchers.IO) {
        val uri = config.articleUrl.buildUpon()
            .appendQueryParameter("widgetId", config.widgetId)
            .appendQueryParameter("idx", config.widgetIndex.toString())
            .build()
        val connection = URL(uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("recommendations: HTTP ${connection.responseCode}")
            }
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val array = JSONObject(body).optJSONArray("recommendations")
                ?: throw IOException("recommendations: no list")
            val all = (0 until array.length()).mapNotNull { i ->
                array.optJSONObject(i)?.let { rec ->
                    OBRecommendation(
                        content = rec.optString("content"),
                        thumbnail = rec.optJSONObject("thumbnail")?.let { OBThumbnail(it.optString("url")) },
                        isPaid = rec.optBoolean("isPaid"),
                        sourceName = rec.optString("sourceName"),
                        url = rec.optString("url")
                    )
                }
            }
            withContext(Dispatchers.Main) { listener("loaded", config.widgetId, config.widgetIndex) }
            Recommendations(all)
        } finally {
            connection.disconnect()
        }
    }

    companion object {
        /** The click URL of a recommendation; null when it has none. */
        fun getUrl(rec: OBRecommendation): String? = rec.url.ifEmpty { null }
    }
}
