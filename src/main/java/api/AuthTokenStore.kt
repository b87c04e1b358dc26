/*
 * Passes a Ktor request builder, with the event or the user ids, to the pixel and get-user
 * extensions that fill the request.
 */
package api

import app.entity.EventEntity
import io.ktor.client.request.HttpRequestBuilder

/** Prepares the tracker's requests for [EventApiClient]. */
class AuthTokenStore {

    fun preparePixelRequest(builder: HttpRequestBuilder, entity: EventEntity) = builder.applyPixelRequest(entity)

    fun prepareGetUser(builder: HttpRequestBuilder, userId: String?, did: String?, extid: String?, umk: String?, app: String?) =
        builder.applyGetUser(userId, did, extid, umk, app)
}
