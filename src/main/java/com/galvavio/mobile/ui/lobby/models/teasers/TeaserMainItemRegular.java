/*
 * Holder that binds a LobbyTeaser into a title and an image view, both found once in the
 * constructor. setViewResources lets the base class bind first. It then sets the title, loads or
 * clears the image, and makes only the image clickable, passing the item to the page handler with
 * no bundle.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

/**
 * Main-item teaser of the legacy lobby: a title over a large image; tapping the image opens the
 * item.
 */
public class TeaserMainItemRegular extends CustomRecyclerViewHolder {

    protected TextView title;
    protected ImageView image;

    public TeaserMainItemRegular(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.image);
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler homePage) {
        super.setViewResources(item, homePage);
        // Any other Item type bound here throws ClassCastException.
        LobbyTeaser teaser = (LobbyTeaser) item;
        title.setText(teaser.getTitle());
        if (!teaser.getImage().isEmpty()) {
            Glide.with(image).load(teaser.getImage()).placeholder(R.drawable.placeholder_g).into(image);
        } else {
            // Clearing cancels a pending load, so a recycled row doesn't later show the previous
            // teaser's image.
            Glide.with(image).clear(image);
            image.setImageDrawable(null);
        }
        image.setOnClickListener(v -> homePage.onClick(item, null));
    }

    @Override
    public void onScrollStateIdle() {
    }
}
