/*
 * Wraps InitParams as a log entry that Gson serializes under the android_init key.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.annotations.SerializedName

data class InitParamsLog(
    @SerializedName("android_init")
    val data: InitParams
) : ILog {
    override val displayContent: ILogContent
        get() = data
    override val priority: Int
        get() = 1
    /**
     * Always false, so this entry is marked as not for remote sending.
     */
    override val sendToRemote: Boolean
        get() = false
}
