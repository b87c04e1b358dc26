package com.galvavio.mobile.ui.customViews;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

/**
 * Base of the legacy lobby holders: keeps the bound item and handler and offers the shared
 * background and font helpers.
 */
public abstract class CustomRecyclerViewHolder extends RecyclerView.ViewHolder {

    protected Item lobbyItem;
    protected HomePageFragmentHandler handler;

    public CustomRecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void setViewResources(Item item, HomePageFragmentHandler handler) {
        this.lobbyItem = item;
        this.handler = handler;
    }

    public abstract void onScrollStateIdle();

    public Item getLobbyItem() {
        return lobbyItem;
    }

    /**
     * The item's gradient when it has both ends, else its background colour; a view with neither
     * keeps its background.
     */
    public void setGradientBackground(Item item, View view) {
        if (item == null || view == null) return;
        String start = item.getGradientStartColor();
        String end = item.getGradientEndColor();
        if (!start.isEmpty() && !end.isEmpty()) {
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{Color.parseColor(start), Color.parseColor(end)}));
        } else if (!item.getBackgroundColor().isEmpty()) {
            view.setBackgroundColor(Color.parseColor(item.getBackgroundColor()));
        }
    }

    public void setFontSize(TextView textView, float sizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
