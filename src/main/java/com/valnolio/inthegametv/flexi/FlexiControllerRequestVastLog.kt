/*
 * Forwards VAST content, its URL and MIME type to the uploader, adding the campaign id and the
 * presentation's context.
 */
package com.valnolio.inthegametv.flexi

internal suspend fun FlexiController.requestVastLog(
    data: String,
    url: String,
    mimeType: String,
) {
    // A missing interactionMetadata or presentation context is passed on as null.
    requestDataUploader.logVastContent(
        data,
        interactionMetadata?.campaignId,
        url,
        mimeType,
        flexiPresentation?.itgContextInternal?.invoke()
    )
}
