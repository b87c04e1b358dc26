package com.galvavio.mobile.ui.Chats.views.lobbyChats;

import android.view.View;

import androidx.annotation.NonNull;

import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;

/**
 * Base of the lobby chat message holders (a view holder, despite the name): the bound chat item
 * and handler come from CustomRecyclerViewHolder.
 */
public abstract class LobbyChatViewModel extends CustomRecyclerViewHolder {

    public LobbyChatViewModel(@NonNull View itemView) {
        super(itemView);
    }
}
