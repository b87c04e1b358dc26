/*
 * Environment kinds, each pairing a constant with a lowercase snake_case title string.
 */
package com.telnotra.dmpclient.model

enum class ENVTYPE(val title: String) {
    MOBILE("mobile_web"),
    MOBILE_APP_ANDROID("mobile_app_android"),
    CONNECTED_TV_APP_ANDROID("connected_tv_app_android")
}
