package com.galvavio.mobile.ui.settings.controllers

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.customViews.CustomFragment

/**
 * The contact screen of the settings: the contact page whose address the settings screen passes
 * in the "url" argument (the config's "contactUsApi" source), shown in a WebView.
 */
class ContactUsFragment : CustomFragment() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            loadUrl(arguments?.getString("url").orEmpty())
        }

    override fun onResume() {
        super.onResume()
        coreViewModel?.getCustomPage(getString(R.string.contact_pv), shouldReportIsRefreshed, false, reportIsInterstitial)
    }
}
