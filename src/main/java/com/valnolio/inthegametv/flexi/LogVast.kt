/*
 * Sends VAST content, URL and MIME type to the uploader, with campaign id and current context.
 */
package com.valnolio.inthegametv.flexi

internal suspend fun FlexiController.logVast(data: String, url: String, mimeType: String) {
    requestDataUploader.logVastContent(
        data,
        interactionMetadata?.campaignId,
        url,
        mimeType,
        flexiPresentation?.itgContextInternal?.invoke()
    )
}
