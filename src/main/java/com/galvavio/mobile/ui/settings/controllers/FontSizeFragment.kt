/*
 * Lets the user choose a text zoom factor from 0.8 to 1.4 with a Compose slider, next to a sample
 * line drawn at 20sp times the factor. Each slider move writes the value to the "zoom" float in
 * the app's shared preferences and calls SettingsViewModel.updateFontSize, so the change takes
 * effect as it happens, with no confirm step. onResume reports a page view for the screen.
 */
package com.galvavio.mobile.ui.settings.controllers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.activityViewModels
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.helpers.Utils
import com.galvavio.mobile.ui.theme.yonitFontFamily
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel

/**
 * The text-size screen of the settings: a slider over the zoom factor (preference "zoom", 1 =
 * normal) that the settings list and the home page scale their text by, with a sample line drawn
 * at the chosen size.
 */
class FontSizeFragment : CustomFragment() {

    /**
     * Activity-scoped, so updateFontSize reaches the same model other fragments of the activity
     * share.
     */
    private val settingsViewModel: SettingsViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // Read from preferences once; remember keeps the slider's current value across
                // recompositions.
                var zoom by remember { mutableFloatStateOf(Utils.getFloatFromPreferences(context, ZOOM_KEY)) }
                Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
                    // At zoom 1.2 the sample is drawn at 24sp.
                    Text(
                        text = SAMPLE_TEXT,
                        style = TextStyle(fontSize = (20 * zoom).sp, fontFamily = yonitFontFamily, textDirection = TextDirection.Rtl)
                    )
                    // steps = 5 puts five stops between the ends, so there are seven values 0.1
                    // apart: 0.8, 0.9 and so on up to 1.4.
                    Slider(
                        value = zoom,
                        onValueChange = {
                            zoom = it
                            saveZoom(context, it)
                            settingsViewModel.updateFontSize()
                        },
                        valueRange = MIN_ZOOM..MAX_ZOOM,
                        steps = 5,
                        colors = SliderDefaults.colors(
                            thumbColor = colorResource(R.color.red_read_more),
                            activeTrackColor = colorResource(R.color.red_read_more)
                        )
                    )
                }
            }
        }

    override fun onResume() {
        super.onResume()
        // Reports the page view each time the screen resumes, not only on first open.
        coreViewModel?.getCustomPage(getString(R.string.fontsize_pv), shouldReportIsRefreshed, false, reportIsInterstitial)
    }

    /**
     * apply writes to disk asynchronously, so slider moves do not block.
     */
    private fun saveZoom(context: Context, zoom: Float) {
        // The same preferences file Utils reads the zoom from.
        context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE)
            .edit().putFloat(ZOOM_KEY, zoom).apply()
    }

    companion object {
        /**
         * The same key Utils.getFloatFromPreferences reads when the screen opens.
         */
        private const val ZOOM_KEY = "zoom"
        private const val MIN_ZOOM = 0.8f
        private const val MAX_ZOOM = 1.4f
        /**
         * Drawn right-to-left by the sample Text's style.
         */
        private const val SAMPLE_TEXT = "גודל גופן"
    }
}
