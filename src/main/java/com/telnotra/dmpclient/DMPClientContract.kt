/*
 * Public client API: call init once with a builder lambda, then track events, observe or refresh
 * user data, and reach the GAM and JS bridge services. Category's members are also inherited.
 */
package com.telnotra.dmpclient

import com.telnotra.dmpclient.api.category.Category
import com.telnotra.dmpclient.api.gam.GAMService
import com.telnotra.dmpclient.api.jsbridge.JSBridge
import com.telnotra.dmpclient.model.Event
import com.telnotra.dmpclient.model.UserData
import kotlinx.coroutines.flow.Flow

interface DMPClientContract: Category {
    fun init(initBuilder: DMPClientConfigBuilder.() -> Unit)
    fun trackEvent(event: Event)
    fun trackUserData(): Flow<UserData>
    fun refreshUserData()
    val gam: GAMService
    val jsBridge: JSBridge
    val userData: UserData?
}
