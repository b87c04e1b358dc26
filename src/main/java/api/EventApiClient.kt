package api

import app.entity.EventEntityMapper
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import kotlinx.serialization.SerializationException

class EventApiClient(
    private val baseUrls: AuthTokenStore,
    private val client: HttpClient
) {
    /**
     * Failures are returned, not thrown: HTTP errors, decoding errors and any other Exception each
     * map to their own ApiError result.
     */
    suspend fun sendEvent(event: Event): ApiError {
        return try {
            val builder = HttpRequestBuilder()
            baseUrls.preparePixelRequest(builder, EventEntityMapper.toEntity(event))
            val response = HttpStatement(builder, client).execute()
            // Reading the body as Unit consumes the response before success is reported.
            response.body<Unit>()
            ApiSuccess(Unit)
        } catch (e: ResponseException) {
            // при ошибке HTTP тело ответа читается как строка
            HttpError(e.response.call.body<String?>(), e.response.status.value, e.message)
        } catch (e: SerializationException) {
            SerializationError(e.message)
        } catch (e: Exception) {
            GenericError(e.message)
        }
    }

    suspend fun fetchUserData(
        userId: String,
        audiences: String,
        deviceId: String,
        externalId: String,
        prec: String,
    ): ApiError =
        try {
            val builder = HttpRequestBuilder()
            // The argument order differs from this method's parameters: deviceId is passed before
            // audiences.
            baseUrls.prepareGetUser(builder, userId, deviceId, audiences, externalId, prec)
            val resp = HttpStatement(builder, client)
                .execute()
            // A body that does not decode as UserData ends up as SerializationError below.
            val body: UserData = resp.body()
            ApiSuccess(body)
        } catch (e: ResponseException) {
            HttpError(errorBody = e.response.call.body<String?>(), status = e.response.status.value, e.message)
        } catch (e: SerializationException) {
            SerializationError(e.message)
        } catch (e: Exception) {
            GenericError(e.message)
        }
}
