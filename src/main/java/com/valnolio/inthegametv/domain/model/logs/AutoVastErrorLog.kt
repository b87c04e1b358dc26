/*
 * Defines VAST parsing failures that can be thrown as exceptions and also handled as logs. Each
 * subtype fixes its message in an AutoVastError, which Gson writes under "android_mapping" beside
 * the subtype's own fields, such as the raw XML.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

sealed class AutoVastErrorLog(
    @SerializedName(value = "android_mapping")
    val error: AutoVastError,
) : Exception(), ILog {
    @Transient
    override val displayContent: ILogContent? = null
    @Transient
    override val sendToRemote: Boolean = true
    @Transient
    override val priority: Int = 2

    data class LinearNotFound(
        val xml: String,
    ) : AutoVastErrorLog(
        error = AutoVastError(
            "Linear not found",
        )
    )

    data class MediaFileNotFound(
        val xml: String,
        val xPath: String,
    ) : AutoVastErrorLog(
        error = AutoVastError(
            "MediaFile not found",
        )
    )

    data class FailXml(
        val xml: String?,
    ) : AutoVastErrorLog(
        error = AutoVastError(
            "Fail xml",
        )
    )

    class EmptyXML(): AutoVastErrorLog(
        error = AutoVastError(
            "Empty VAST XML",
        )
    ){
        override val displayContent: ILogContent? = null
        /**
         * Empty XML is kept local: remote sending is switched off only here.
         */
        override val sendToRemote: Boolean = false
    }

    class MoreThan5(): AutoVastErrorLog(
        error = AutoVastError(
            "More than 5 wrappers were processed",
        )
    )
}
