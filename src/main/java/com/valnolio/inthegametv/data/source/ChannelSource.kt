/*
 * Declares the suspending channel operations: checking the channels an account has in an
 * environment, and loading a payload for a list of channel names.
 */
package com.valnolio.inthegametv.data.source

import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.data.model.LoadChannelPayloadResponse

interface ChannelSource {
    suspend fun checkChannel(accountId: String?, env: String?, errorContextInternalString: String?): List<Channel>
    suspend fun loadChannel(
        accountId: String?,
        channels: List<String>?,
        clientVars: String?,
        errorContextInternalString: String?
    ): LoadChannelPayloadResponse
}
