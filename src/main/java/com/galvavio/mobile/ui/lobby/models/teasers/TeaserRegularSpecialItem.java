/*
 * Binds a teaser item into a row that shows an image, title, author and date, with optional
 * colours taken from the teaser. The constructor looks up the child views once, and
 * setViewResources fills them on each bind after the parent class has done its own binding.
 * Colours are applied only when the teaser supplies a non-blank value; otherwise the views keep
 * whatever colour they already have. A tap on the image is passed to the home page handler
 * together with the bound item.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class TeaserRegularSpecialItem extends CustomRecyclerViewHolder {

    public ConstraintLayout specialItemContainer;
    private final ImageView specialItemImage;
    private final ImageView specialItemVideoIndicator;
    private final TextView specialItemTitle;
    private final TextView specialItemAuthor;
    private final TextView specialItemDate;

    public TeaserRegularSpecialItem(@NonNull View itemView) {
        super(itemView);
        specialItemContainer = itemView.findViewById(R.id.special_item_container);
        specialItemImage = itemView.findViewById(R.id.special_item_image);
        specialItemVideoIndicator = itemView.findViewById(R.id.special_item_video_indicator);
        specialItemTitle = itemView.findViewById(R.id.special_item_title);
        specialItemAuthor = itemView.findViewById(R.id.special_item_author);
        specialItemDate = itemView.findViewById(R.id.special_item_date);
    }

    @Override
    public void setViewResources(Item lobbyItem, HomePageFragmentHandler handler) {

        super.setViewResources(lobbyItem, handler);

        // The cast assumes the adapter only binds LobbyTeaser items to this holder; any other Item
        // type throws ClassCastException here.
        LobbyTeaser lobbyTeaser = (LobbyTeaser) lobbyItem;

        specialItemTitle.setText(lobbyTeaser.getTitle());
        specialItemAuthor.setText(lobbyTeaser.getAuthor());
        // The separator is added after the date only when both date and author are non-empty, so
        // date "12.03" and author "Ann" give "12.03 | ", while an empty author gives just "12.03".
        String _cT = (!lobbyTeaser.getDate().isEmpty() && !lobbyTeaser.getAuthor().isEmpty()) ? " | " : "";
        specialItemDate.setText(lobbyTeaser.getDate() + _cT);


        // The gradient is built by the inherited helper from the item itself; a blank background
        // colour skips it and leaves the container background as it is.
        if (!lobbyTeaser.getTeaserBackgroundColor().isBlank())
            setGradientBackground(lobbyItem, specialItemContainer);

        if (!lobbyTeaser.getTeaserTextColor().isBlank()) {
            // Color.parseColor throws IllegalArgumentException if the string is not a colour it
            // can read.
            specialItemTitle.setTextColor(Color.parseColor(lobbyTeaser.getTeaserTextColor()));
        }

        if (!lobbyTeaser.getCaptionTextColor().isBlank()) {
            // The same caption colour is used for author and date, so the " | " separator matches
            // both.
            specialItemAuthor.setTextColor(Color.parseColor(lobbyTeaser.getCaptionTextColor()));
            specialItemDate.setTextColor(Color.parseColor(lobbyTeaser.getCaptionTextColor()));
        }

        if (!lobbyTeaser.getImage().isEmpty()) {
            Glide.with(specialItemImage.getContext())
                    .load(lobbyTeaser.getImage())
                    .placeholder(R.drawable.placeholder_g)
                    .into(specialItemImage);
        } else {
            // Clearing is needed because the holder can be rebound, and an earlier teaser's image
            // or pending load would otherwise stay in the view.
            Glide.with(specialItemImage.getContext()).clear(specialItemImage);
        }

        //call handler for home page main image click
        specialItemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the image reacts to taps, and the second argument is always null here.
                handler.onClick(lobbyItem, null);
            }
        });
    }

    @Override
    public void onScrollStateIdle() {

    }
}
