/*
 * Sends events and fetches user data through a shared HttpClient, turning each outcome into an
 * ApiResult. Each call builds a fresh HttpRequestBuilder, lets the AuthTokenStore fill it,
 * executes it as an HttpStatement and decodes the body. Exceptions become HttpError,
 * SerializationError or GenericError, while coroutine cancellation is passed on to the caller.
 */
package api

import app.entity.toEntity
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import kotlinx.serialization.SerializationException
import kotlin.coroutines.cancellation.CancellationException

class EventApiClient(
    private val baseUrls: AuthTokenStore,
    private val client: HttpClient
) {
    /**
     * Failures are returned, not thrown: HTTP errors, decoding errors and any other Exception each
     * map to their own ApiError result. Cancellation is rethrown.
     */
    suspend fun sendEvent(event: Event): ApiResult<Unit> {
        return try {
            val builder = HttpRequestBuilder()
            baseUrls.preparePixelRequest(builder, event.toEntity())
            val response = HttpStatement(builder, client).execute()
            response.body<Unit>()
            ApiSuccess(Unit)
        } catch (e: ResponseException) {
            // при ошибке HTTP тело ответа читается как строка
            HttpError(e.response.status.value, e.response.call.body<String?>(), e.message)
        } catch (e: SerializationException) {
            SerializationError(e.message)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            GenericError(e.message)
        }
    }

    suspend fun updateUserData(
        userId: String?,
        externalId: String?,
        deviceId: String?,
        app: String?,
        umk: String?,
    ): ApiResult<UserData> =
        try {
            val builder = HttpRequestBuilder()
            // prepareGetUser takes deviceId before externalId, unlike this method's own parameter
            // order, so keep these positions when editing either signature.
            baseUrls.prepareGetUser(builder, userId, deviceId, externalId, umk, app)
            val resp = HttpStatement(builder, client)
                .execute()
            // A body that cannot be decoded into UserData throws SerializationException, which
            // ends up as SerializationError below.
            val body: UserData = resp.body()
            ApiSuccess(body)
        } catch (e: ResponseException) {
            // Same mapping as in sendEvent, written with named arguments.
            HttpError(errorBody = e.response.call.body<String?>(), code = e.response.status.value, errorMessage = e.message)
        } catch (e: SerializationException) {
            SerializationError(e.message)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            GenericError(e.message)
        }
}
