package com.galvavio.mobile.ui.customViews

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The app's bottom tabs, in a light look over the app's screens and a dark one over full-screen
 * video.
 */
class AppBottomNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.bottomNavigationStyle
) : BottomNavigationView(context, attrs, defStyleAttr) {

    /** Dark look, with the tab at [selectedIndex] marked as the current one. */
    fun setDarkNavState(selectedIndex: Int) {
        setLook(dark = true)
        if (selectedIndex in 0 until menu.size()) {
            menu.getItem(selectedIndex).isChecked = true
        }
    }

    fun setLook(dark: Boolean) {
        val background = if (dark) Color.BLACK else Color.WHITE
        val selected = if (dark) Color.WHITE else Color.BLACK
        val unselected = Color.GRAY
        setBackgroundColor(background)
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(selected, unselected)
        )
        itemTextColor = colors
    }
}
