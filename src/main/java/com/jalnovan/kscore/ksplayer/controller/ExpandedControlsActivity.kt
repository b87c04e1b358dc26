/*
 * Provides the cast framework's expanded controller screen, locked to portrait, with a cast route
 * button in its options menu. When the screen is created, it switches the process default locale
 * and resource locale to English.
 */
package com.jalnovan.kscore.ksplayer.controller

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity
import com.jalnovan.kscore.R

import java.util.Locale

class ExpandedControlsActivity : ExpandedControllerActivity() {
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.cast_expanded_controller_menu, menu)
        // Binds the cast button to an item of the menu just inflated, so the inflate call must
        // come first.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)

        val configuration = this.resources.configuration
        // Changes the JVM-wide default locale for the whole process, not only this screen.
        Locale.setDefault(Locale.ENGLISH)
        configuration.setLocale(Locale.ENGLISH)
        createConfigurationContext(configuration)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        Log.d("expended", "onCreate: root = ${findViewById<View>(android.R.id.content).javaClass}")
    }

}
