/*
 * Records the two block-all flags as a local-only log with priority 3.
 */
package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

data class BlockAllLog(
    val data: BlockAllLogData,
) : ILog {
    @Transient
    override val sendToRemote: Boolean = false

    init {
        println("init")
    }

    /**
     * The data object is also the display content, so shown text comes from
     * BlockAllLogData.toDisplayText.
     */
    @Transient
    override val displayContent: ILogContent = data
    @Transient
    override val priority: Int = 3

    data class BlockAllLogData(
        val blockAllState: Boolean,
        val blockAllIncludingPauseAdState: Boolean,
    ): ILogContent {
        override fun toDisplayText(gson: Gson): String {
            return "Block all state: ${this.blockAllState}, blockAllIncludingPauseAdState: ${this.blockAllIncludingPauseAdState}"
        }
    }
}
