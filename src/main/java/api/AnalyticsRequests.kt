package api

import app.entity.EventEntity
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.path
import kotlinx.serialization.json.Json

internal fun HttpRequestBuilder.applyPixelRequest(event: EventEntity) {
    method = HttpMethod.Get
    url {
        configurePixelUrl("tracker.example", event, this, it)
    }
}

private fun configurePixelUrl(baseHost: String, event: EventEntity, builder: URLBuilder, prefix: URLBuilder) {
    with(builder) {
        protocol = URLProtocol.HTTPS
        host = baseHost
        path("/pixel/data/pixel.png")
        parameters.append("event", event.type)
        // The whole event is JSON-encoded into one query value, so type and timestamp are sent
        // twice, once also as their own parameters.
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
        configureGetUserUrl("tracker.example", userId, did, extid, umk, app, this, it)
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
        protocol = URLProtocol.HTTPS
        host = baseHost
        path("/data/getUser")
        // Each null argument is left out entirely rather than sent empty; with all five null the
        // request is a bare /data/getUser.
        userId?.let { parameters.append("userId", it) }
        did?.let { parameters.append("did", it) }
        extid?.let { parameters.append("extid", it) }
        umk?.let { parameters.append("umk", it) }
        app?.let { parameters.append("app", it) }
    }
}
