package com.galvavio.mobile.ui.lobby.models

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.galvavio.mobile.ui.lobby.models.ui.LobbyUiItem

/**
 * Home-page rows are the same row when their kind and id match, and unchanged when the UI models
 * are equal (they are data classes).
 */
object DiffCallbackNew : DiffUtil.ItemCallback<LobbyUiItem>() {
    override fun areItemsTheSame(oldItem: LobbyUiItem, newItem: LobbyUiItem): Boolean =
        oldItem::class == newItem::class && oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: LobbyUiItem, newItem: LobbyUiItem): Boolean =
        oldItem == newItem
}
