/*
 * Turns a base VAST ad URL into a targeted one by rebuilding its query with interest, category and
 * id values taken from stored user data. buildTargetedVastUrl drives the flow: loader classes read
 * the user id and category, buildInterestsParam builds the interests string, and that string is
 * merged into cust_params. Each storage read runs inside runBlocking, so these calls block the
 * calling thread.
 */
package app.ads

import android.net.Uri
import android.util.Log
import app.config.DMPClientConfig
import app.prefs.UserDataStorage
import com.telnotra.dmpclient.api.gam.GAMService
import com.telnotra.dmpclient.model.UserData
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlin.random.Random
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.runBlocking

class GamServiceImpl(
    val userDataStorage: UserDataStorage<UserData>,
    val categoryStorage: UserDataStorage<String?>,
    val defaultConfig: DMPClientConfig
) : GAMService {

    /**
     * Shared default generator; buildInterestsParam draws one value in 0..99 from it per call.
     */
    val random = Random

    /**
     * Returns null only when there are no audiences, no filler tag, and both smu and category are
     * null. Example: audiences {a, b}, smu "x", category null, no filler gives
     * "interests=a,b&smu=x"; empty audiences with smu "x" gives "interests=&smu=x".
     */
    fun buildInterestsParam(audiences: Set<String>, smu: String?, category: String?): String? {
        val interestList = mutableListOf<String>()

        if (audiences.isNotEmpty()) {
            interestList.addAll(audiences)
        }

        val randomNumber = random.nextInt(0, 100)
        // Blocks until stored user data is read; a failed read yields null through UserDataLoader.
        val userData = runBlocking(NonCancellable) {
            UserDataLoader(this@GamServiceImpl).load()
        }

        // A share of requests, set by the user data, is marked as filler
        val fillerPercent = userData?.fillerPercentage ?: 0
        // With fillerPercentage 30, values 0..29 pass, so about 30 of every 100 calls add the tag;
        // null data gives 0 and never adds it.
        if (randomNumber < fillerPercent) {
            interestList.add("aud_filler")
        }

        val interestString = interestList.joinToString(",")

        val optionalParams = mutableListOf<String>()

        smu?.let { optionalParams.add("smu=$it") }
        category?.let { optionalParams.add("category=$it") }

        return if (interestString.isNotEmpty() || optionalParams.isNotEmpty()) {
            "interests=$interestString${if (optionalParams.isNotEmpty()) "&" + optionalParams.joinToString("&") else ""}"
        }
        else {
            null
        }
    }

    /**
     * Returns the keys of the stored audiences map, or an empty set when nothing is stored or the
     * read fails.
     */
    override fun audiences(): Set<String> {
        val userData = runBlocking(NonCancellable) {
            UserDataLoader(this@GamServiceImpl).load()
        }

        return userData?.audiences?.keys ?: emptySet()
    }

    /**
     * Returns "" for an empty base URL and the unchanged base URL if any step throws.
     */
    override fun buildTargetedVastUrl(baseUrl: String): String {
        return if (baseUrl.isEmpty()) {
            ""
        }
        else {
            try {
                val uri = Uri.parse(baseUrl)
                val builder = uri.buildUpon().clearQuery()
                val smu = runBlocking {
                    UserIdLoader(this@GamServiceImpl).load()
                }
                val category = runBlocking {
                    CategoryLoader(this@GamServiceImpl).load()
                }
                val interestsParameter = buildInterestsParam(audiences(), smu, category)

                // Each name appears once here, so parameters are re-added in their original order,
                // and names other than cust_params keep all their repeated values.
                for (parameterName in uri.queryParameterNames) {
                    if (parameterName == "cust_params") {
                        // Only the first cust_params value is read; it is joined to the interests
                        // string with "&", either one is used alone if the other is empty, and the
                        // parameter is dropped when both are empty.
                        val parameterValue = uri.getQueryParameter(parameterName)
                        if (parameterValue != null && parameterValue.isNotEmpty() && interestsParameter != null && interestsParameter.isNotEmpty()) {
                            builder.appendQueryParameter(parameterName, "$parameterValue&$interestsParameter")
                        }
                        else if (parameterValue != null && parameterValue.isNotEmpty()) {
                            builder.appendQueryParameter(parameterName, parameterValue)
                        }
                        else if (interestsParameter != null && interestsParameter.isNotEmpty()) {
                            builder.appendQueryParameter(parameterName, interestsParameter)
                        }
                    }
                    else {
                        uri.getQueryParameters(parameterName).forEach { parameterValue ->
                            builder.appendQueryParameter(parameterName, parameterValue)
                        }
                    }
                }

                if (!uri.queryParameterNames.contains("cust_params") && interestsParameter != null && interestsParameter.isNotEmpty()) {
                    builder.appendQueryParameter("cust_params", interestsParameter)
                }

                // The user id is also sent as ppid whenever one is stored.
                if (smu != null) {
                    builder.appendQueryParameter("ppid", smu)
                }

                val urlWithInterests = builder.build().toString()
                return unescapeInterestCommas(urlWithInterests)
            } catch (e: Exception) {
                Log.e("GAMServiceImpl", "Fail to build targeted vast url. Return base url as it is", e)
                baseUrl
            }
        }
    }

    /**
     * The builder percent-encodes the cust_params value, so the interest list's commas come out
     * encoded. This finds the URL-encoded "interests=" and the next encoded "&" after it and
     * decodes commas only between them; with no encoded "&" after it, the string is returned
     * unchanged.
     */
    private fun unescapeInterestCommas(urlString: String): String {
        var result = urlString
        val encoding = StandardCharsets.UTF_8
        val interestPrefix = "interests" + URLEncoder.encode("=", encoding.toString())
        val interestSuffix = URLEncoder.encode("&", encoding.toString())
        val encodedComma = URLEncoder.encode(",", encoding.toString())

        val startIndex = result.indexOf(interestPrefix)
        if (startIndex != -1) {
            val endIndex = result.indexOf(interestSuffix, startIndex + interestPrefix.length)
            if (endIndex != -1) {
                val interestValue = result.substring(startIndex + interestPrefix.length, endIndex)
                result = result.replaceRange(startIndex + interestPrefix.length, endIndex, interestValue.replace(encodedComma, ","))
            }
        }

        return result
    }
}
