/*
 * Builds NextEpisode values from JSON and adds extension helpers that test for the all-empty
 * default and fill blank fields from fallbacks. An instance made by create can then pass through
 * applyDefaults to backfill whatever the JSON left blank.
 */
package com.jalnovan.kscore.ksplayer.model.playList

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

object NextEpisodeFactory {
    /**
     * Data-class equality compares all eight fields, so only an instance whose every field is the
     * empty string counts as empty, and a whitespace-only field makes it non-empty.
     */
    fun NextEpisode.isEmpty() = this == NextEpisode()
    fun NextEpisode.isNotEmpty() = !isEmpty()

    fun create(jsonObject: JSONObject): NextEpisode {
        // Each "@" in extraInfo becomes a spaced bullet, so "2020@Drama" becomes "2020 ∙ Drama",
        // and both picture URLs come from the picUrl key of nested objects.
        return NextEpisode(
            vcmId = Utils.getJsonStringValue(jsonObject, "ItemVcmId"),
            extraInfo = Utils.getJsonStringValue(jsonObject, "extraInfo").replace("@", " \u2219 "),
            title = Utils.getJsonStringValue(jsonObject, "title"),
            picUrl = Utils.getJsonStringValue(Utils.getJsonObject(jsonObject, "pic"), "picUrl"),
            mobilePicUrl = Utils.getJsonStringValue(Utils.getJsonObject(jsonObject, "mobilePic"), "picUrl"),
            pageUrl = Utils.getJsonStringValue(jsonObject, "pageUrl"),
            channelId = Utils.getJsonStringValue(jsonObject, "channelId"),
            galleryChannelId = Utils.getJsonStringValue(jsonObject, "galleryChannelId")
        )
    }

    fun NextEpisode.applyDefaults(
        vcmId: String = "",
        extraInfo: String = "",
        title: String = "",
        picUrl: String = "",
        mobilePicUrl: String = "",
        pageUrl: String = "",
        channelId: String = "",
        galleryChannelId: String = ""
    ): NextEpisode {
        // Non-blank existing fields win, while blank or whitespace-only ones take the argument, so
        // arguments left empty change nothing.
        return this.copy(
            vcmId = this.vcmId.ifBlank { vcmId },
            extraInfo = this.extraInfo.ifBlank { extraInfo },
            title = this.title.ifBlank { title },
            picUrl = this.picUrl.ifBlank { picUrl },
            mobilePicUrl = this.mobilePicUrl.ifBlank { mobilePicUrl },
            pageUrl = this.pageUrl.ifBlank { pageUrl },
            channelId = this.channelId.ifBlank { channelId },
            galleryChannelId = this.galleryChannelId.ifBlank { galleryChannelId }
        )
    }
}
