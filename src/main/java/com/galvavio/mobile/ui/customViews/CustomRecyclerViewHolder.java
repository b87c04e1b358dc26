package com.galvavio.mobile.ui.customViews;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
    // The layout's background of the view setGradientBackground colours, taken at its first call.
    private Drawable.ConstantState defaultBackground;
    private boolean defaultBackgroundTaken = false;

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
     * gets its layout background back.
     */
    public void setGradientBackground(Item item, View view) {
        if (item == null || view == null) return;
        if (!defaultBackgroundTaken) {
            defaultBackground = view.getBackground() != null ? view.getBackground().getConstantState() : null;
            defaultBackgroundTaken = true;
        }
        String start = item.getGradientStartColor();
        String end = item.getGradientEndColor();
        if (!start.isEmpty() && !end.isEmpty()) {
            view.setBackground(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{Color.parseColor(start), Color.parseColor(end)}));
        } else if (!item.getBackgroundColor().isEmpty()) {
            view.setBackgroundColor(Color.parseColor(item.getBackgroundColor()));
        } else {
            view.setBackground(defaultBackground != null ? defaultBackground.newDrawable() : null);
        }
    }

    public void setFontSize(TextView textView, float sizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
