/*
 * Feeds lobby Items into a RecyclerView through ListAdapter, whose DiffUtil callback decides which
 * rows change when a new list arrives. getItemViewType maps each item's lobby type through
 * ItemManager, and onCreateViewHolder asks ItemManager for a holder of that view type.
 * onBindViewHolder hands the item and the screen's handler to the holder. Attach and detach events
 * are passed on to the same handler.
 */
package com.galvavio.mobile.ui.lobby.controllers;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.galvavio.mobile.ui.lobby.models.items.ItemManager;

/**
 * The legacy lobby list: each item's type picks its holder through ItemManager, and the holder
 * binds the item with the screen's handler.
 */
public class CustomRecyclerViewAdapter extends ListAdapter<Item, CustomRecyclerViewHolder> {

    private static final DiffUtil.ItemCallback<Item> DIFF_CALLBACK = new DiffUtil.ItemCallback<Item>() {
        @Override
        public boolean areItemsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
            // Two items are the same row when both their lobby type and their item id match,
            // compared with ==.
            return oldItem.getLobbyItemType() == newItem.getLobbyItemType() && oldItem.getItemId() == newItem.getItemId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
            // Reference equality: a new Item object for the same row is always rebound, while the
            // same object is never rebound even if its fields changed.
            return oldItem == newItem;
        }
    };

    private final ItemManager itemManager;
    private final HomePageFragmentHandler handler;

    public CustomRecyclerViewAdapter(ItemManager itemManager, HomePageFragmentHandler handler) {
        super(DIFF_CALLBACK);
        this.itemManager = itemManager;
        this.handler = handler;
    }

    @NonNull
    @Override
    public CustomRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value returned by getItemViewType, so ItemManager's two mappings must
        // agree.
        return itemManager.getLobbyItemView(viewType, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CustomRecyclerViewHolder holder, int position) {
        holder.setViewResources(getItem(position), handler);
    }

    @Override
    public int getItemViewType(int position) {
        return itemManager.getItemViewType(getItem(position).getLobbyItemType());
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CustomRecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        handler.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CustomRecyclerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        handler.onViewDetachedFromWindow(holder);
    }
}
