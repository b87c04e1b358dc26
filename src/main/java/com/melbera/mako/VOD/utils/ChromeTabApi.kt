/*
 * Opens a URL in a Custom Tab, building each intent from one builder held per instance.
 */
package com.melbera.mako.VOD.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent

public class ChromeTabApi {
    private val mBuilder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()

    fun openLinkInChromeTab(activity: Context, url : String) {
        // Any exception from parsing or launching is caught here.
        try {
            mBuilder.build().launchUrl(activity, Uri.parse(url))
        } catch (ex: Exception) {
            Log.i("","")
        }
    }
}
