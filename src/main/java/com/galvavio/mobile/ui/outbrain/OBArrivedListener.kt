package com.galvavio.mobile.ui.outbrain

import com.galvavio.mobile.ui.lobby.models.items.Item

/**
 * Answer of OutBrainData.fetchOutBrainData: the new teasers of a widget (null when existing
 * teasers were filled in place), or a failure.
 */
interface OBArrivedListener {
    fun onOBReady(widgetId: String, items: ArrayList<Item>?)

    fun onFailed()
}
