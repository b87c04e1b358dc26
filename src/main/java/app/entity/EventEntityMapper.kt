package app.entity

import com.telnotra.dmpclient.model.Event

/**
 * With no location, lat and long hold the string "null", because toString runs on a nullable
 * value.
 */
fun Event.toEntity(): EventEntity =
    EventEntity(
        type = type,
        timestamp = timestamp.toEpochMilliseconds(),
        data = data,
        category = category,
        contentTitle = contentTitle,
        tags = tags,
        browser = browser,
        device = device,
        country = country,
        city = city,
        lat = location?.latitude.toString(),
        long = location?.longitude.toString(),
        refUrl = refUrl,
        page = page,
        userAgent = userAgent,
        userId = userId,
        app = app,
        envType = envType?.title,
    )
