/*
 * Shows a header with a back button, and below it one text line each for MainConfig's app id, user
 * id and config URL. The tab id comes from the "id" argument and is set before the view is made.
 */
package com.galvavio.mobile.ui.settings.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.HeaderAppBinding

/**
 * The developer-mode screen the settings open after the password: the app's identifiers and the
 * config it was started with, under a header with a way back.
 */
class DeveloperModeFragment : CustomFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tab 0 is used when there are no arguments or no "id" entry.
        setTabId(arguments?.getInt("id") ?: 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_developer_mode, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val header = HeaderAppBinding.bind(view.findViewById(R.id.developer_mode_header))
        // Pads the header so it sits below the status bar.
        applyStatusBarPadding(header.root)
        header.channelTitle.text = getString(R.string.developer_mode_title)
        header.back.visibility = View.VISIBLE
        // Back pops this screen off the navigation stack.
        header.back.setOnClickListener { findNavController().popBackStack() }
        // Read once, when the view is created; the text does not change while the screen is shown.
        view.findViewById<TextView>(R.id.developer_mode_info).text = listOf(
            "appId: " + MainConfig.appData.appId,
            "userId: " + MainConfig.appData.userId,
            "config: " + MainConfig.configUrl
        ).joinToString("\n")
    }
}
