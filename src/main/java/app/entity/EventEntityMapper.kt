/*
 * Converts an Event into an EventEntity for storage, copying fields directly apart from the few
 * that need flattening.
 */
package app.entity

import com.telnotra.dmpclient.model.Event

/**
 * The timestamp becomes epoch milliseconds, latitude and longitude become strings (null without a
 * location), and envType is stored by its title.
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
        lat = location?.latitude?.toString(),
        lon = location?.longitude?.toString(),
        refUrl = refUrl,
        page = page,
        userAgent = userAgent,
        userId = userId,
        app = app,
        envType = envType?.title,
    )
