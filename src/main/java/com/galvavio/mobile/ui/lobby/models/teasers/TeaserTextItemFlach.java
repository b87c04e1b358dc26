/*
 * Binds a text-only teaser showing a title, an optional short text line above it and an optional
 * divider. Each bind sets the short line and the divider to visible or gone, so a rebound holder
 * never keeps the previous teaser's state. Font sizes are set on every bind through the inherited
 * setFontSize helper. No click listener is set in this holder.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class TeaserTextItemFlach extends CustomRecyclerViewHolder {

    private TextView title;
    private TextView flach;
    private View divider;

    public TeaserTextItemFlach(@NonNull View itemView) {
        super(itemView);

        title   = itemView.findViewById(R.id.title);
        flach   = itemView.findViewById(R.id.flach);
        divider   = itemView.findViewById(R.id.divider);
    }

    @Override
    public void setViewResources(Item lobbyItem, HomePageFragmentHandler handler) {

        super.setViewResources(lobbyItem, handler);

        LobbyTeaser lobbyTeaser = (LobbyTeaser) lobbyItem;

        // An empty text hides the view with GONE, so it also takes up no space.
        if (lobbyTeaser.getFlachText().length()>0) {
            flach.setText(lobbyTeaser.getFlachText());
            setFontSize(flach, 14f);
            flach.setVisibility(View.VISIBLE);
        } else {
            flach.setVisibility(View.GONE);
        }

        title.setText(lobbyTeaser.getTitle());
        // The title is always resized to 20 and the short text to 14 each time they are bound.
        setFontSize(title, 20f);

        // The divider is set both ways on each bind, because a reused holder would otherwise keep
        // the last teaser's setting.
        if(lobbyTeaser.isDisplayDivider()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateIdle() {

    }

}
