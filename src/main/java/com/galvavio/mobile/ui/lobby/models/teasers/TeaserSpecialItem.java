/*
 * Binds a teaser into a row with a title, caption and image. The constructor finds the three
 * views, and setViewResources fills them from the bound teaser after the parent class has bound
 * it. The image is loaded from the teaser's image string when that is non-empty; otherwise it is
 * cleared. A tap on the image is passed to the handler.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

import java.util.Objects;

public class TeaserSpecialItem extends CustomRecyclerViewHolder {
    private TextView title;
    private TextView caption;
    public ImageView image;

    public TeaserSpecialItem(@NonNull View itemView) {
        super(itemView);

        title   = itemView.findViewById(R.id.title);
        caption = itemView.findViewById(R.id.caption);
        image   = itemView.findViewById(R.id.image);
    }

    @Override
    public void setViewResources(Item lobbyItem, HomePageFragmentHandler handler) {
        super.setViewResources(lobbyItem, handler);

        // The cast throws ClassCastException if anything other than a LobbyTeaser is bound here.
        LobbyTeaser lobbyTeaser = (LobbyTeaser) lobbyItem;

        caption.setText(lobbyTeaser.getCaption());
        title.setText(lobbyTeaser.getTitle());

        if (lobbyTeaser.getImage().length()>0) {
            Glide.with(image)
                    .load(lobbyTeaser.getImage())
                    .placeholder(Objects.requireNonNull(ContextCompat.getDrawable(image.getContext(), R.drawable.placeholder_g)))
                    .into(image);
        } else {
            Glide.with(image).clear(image);
            // Besides cancelling the load, the view's drawable is set to null so no earlier image
            // stays visible.
            image.setImageDrawable(null);
        }

        //call handler for home page main image click
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClick(lobbyItem, null);
            }
        });
    }

    @Override
    public void onScrollStateIdle() {

    }
}
