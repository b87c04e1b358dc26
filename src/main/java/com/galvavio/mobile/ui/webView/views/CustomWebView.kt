package com.galvavio.mobile.ui.webView.views

import android.content.Context
import android.webkit.WebView

/**
 * The WebView that WebViewStore creates and keeps, one per tab and key, so a page survives its
 * fragment's view.
 */
class CustomWebView(context: Context) : WebView(context)
