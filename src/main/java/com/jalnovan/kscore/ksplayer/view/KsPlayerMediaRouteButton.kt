/*
 * Cast button that gives itself a fixed view id and wires itself to the Cast framework at
 * creation; if that setup throws, the button is hidden instead of failing view construction.
 */
package com.jalnovan.kscore.ksplayer.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.jalnovan.kscore.R

class KsPlayerMediaRouteButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
) : MediaRouteButton(context, attrs) {

    init {
        id = R.id.media_route_button
        try {
            CastButtonFactory.setUpMediaRouteButton(context, this)
        } catch (e: Exception) {
            visibility = View.GONE
        }
    }
}
