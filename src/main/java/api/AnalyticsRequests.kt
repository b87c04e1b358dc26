/*
 * Builds Ktor GET requests to the tracker: one pixel request that carries a single event, and one
 * user lookup by optional identifiers. Each public extension sets the method, then passes the URL
 * builder to a private helper. That helper replaces the URL with trackerBaseUrl, sets a fixed path
 * and appends query parameters. trackerBaseUrl is shared mutable state, read anew on every call.
 */
package api

import app.entity.EventEntity
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.path
import io.ktor.http.takeFrom
import kotlinx.serialization.json.Json

/** The tracker's base URL; a run or test may point it at another server (e.g. http://127.0.0.1:PORT). */
internal var trackerBaseUrl = "https://tracker.example"

internal fun HttpRequestBuilder.applyPixelRequest(event: EventEntity) {
    method = HttpMethod.Get
    url {
        configurePixelUrl(trackerBaseUrl, event, this, it)
    }
}

private fun configurePixelUrl(baseHost: String, event: EventEntity, builder: URLBuilder, prefix: URLBuilder) {
    with(builder) {
        takeFrom(baseHost)
        path("/pixel/data/pixel.png")
        parameters.append("event", event.type)
        // The whole event is sent again as JSON, so type and timestamp appear both as their own
        // parameters and inside data.
        parameters.append("data", Json.encodeToString(EventEntity.serializer(), event))
        parameters.append("timestamp", event.timestamp.toString())
    }
}

internal fun HttpRequestBuilder.applyGetUser(
    userId: String?,
    did: String?,
    extid: String?,
    umk: String?,
    app: String?
) {
    method = HttpMethod.Get
    url {
        configureGetUserUrl(trackerBaseUrl, userId, did, extid, umk, app, this, it)
    }
}

private fun configureGetUserUrl(
    baseHost: String,
    userId: String?,
    did: String?,
    extid: String?,
    umk: String?,
    app: String?,
    builder: URLBuilder,
    prefix: URLBuilder
) {
    with(builder) {
        takeFrom(baseHost)
        path("/data/getUser")
        // A null identifier adds no parameter, so with all five null the path goes out with no
        // query at all.
        userId?.let { parameters.append("userId", it) }
        did?.let { parameters.append("did", it) }
        extid?.let { parameters.append("extid", it) }
        umk?.let { parameters.append("umk", it) }
        app?.let { parameters.append("app", it) }
    }
}
