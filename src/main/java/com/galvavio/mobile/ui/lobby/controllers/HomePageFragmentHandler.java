/*
 * The callbacks a lobby screen gives its list adapter and item holders: clicks, saved scroll
 * positions of nested lists, video play and pause, and view attach and detach.
 */
package com.galvavio.mobile.ui.lobby.controllers;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser;
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

import java.util.List;

/**
 * What a lobby screen offers its item holders: clicks, nested scroll positions, video and
 * attach/detach events.
 */
public interface HomePageFragmentHandler {
    /**
     * Stores a nested list's position per RVType, so getScrollPosition can return it later for the
     * same type.
     */
    void saveScrollPosition(RVType type, int position);

    int getScrollPosition(RVType type);

    void readMore(int position);

    void onListRefreshed();

    void onLinkedItemClick(String url);

    void onShortClicked(ShortUiItem shortItem, List<ShortUiItem> allItems);

    void onPlayVideo(LobbyTeaser teaser, KsPlayerView ksPlayerView, ImageView teaserImage);

    void onPauseVideo(LobbyTeaser teaser, KsPlayerView ksPlayerView, ImageView teaserImage);

    void enableVerticleScroll(boolean canScroll);

    /**
     * CustomRecyclerViewAdapter forwards its holders' attach and detach events here after the base
     * class has handled them.
     */
    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);

    void onClick(Item item, Bundle extras);
}
