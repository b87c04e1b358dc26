/*
 * Supplies a RecyclerView with exactly one header row, sized to the status bar and cutout inset.
 * The inflated view is handed to onHeaderCreated before its holder is returned.
 */
package com.galvavio.mobile.ui.lobby.models

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.R

class HomePageHeaderAdapter(private val onHeaderCreated: (View) -> Unit) :
    RecyclerView.Adapter<HomePageHeaderAdapter.HeaderViewHolder>() {
    companion object {
        /**
         * Height of the visible header content in dp, added on top of the inset.
         */
        private const val HEADER_CONTENT_HEIGHT_DP = 40
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.header_lobby, parent, false)

        // Get the current top inset from the parent RecyclerView
        val rootInsets = ViewCompat.getRootWindowInsets(parent)
        // Without attached root insets the inset is 0, so the header is only the content height.
        val topInset = rootInsets
            ?.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
            ?.top ?: 0

        // For example, at density 3.0 with a 72px inset, the height is 40 × 3.0 = 120 plus 72,
        // which gives 192px.
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            (parent.resources.displayMetrics.density * HEADER_CONTENT_HEIGHT_DP).toInt() + topInset
        )
        // Top padding equals the inset, so the content sits below the status bar. The inset is
        // read only when the view is created.
        view.setPadding(view.paddingLeft, topInset, view.paddingRight, view.paddingBottom)
        onHeaderCreated(view)
        return HeaderViewHolder(view)
    }

    /**
     * There is always one header, and binding has nothing to update.
     */
    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // No-op
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
