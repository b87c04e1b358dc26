/*
 * Wraps a row view that has no binding, fields or behaviour.
 */
package com.galvavio.mobile.ui.lobby.models.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacerVH(view: View) : RecyclerView.ViewHolder(view)
