/*
 * Binds an item in a vertical timeline list, showing its title, date and image between dashed
 * connector lines. Each bind sets which dashes are visible and the row's top margin from the
 * item's first or last flag, so a rebound holder never keeps the layout of its previous item.
 * setMargin turns a dp value into pixels and writes it into the row's own layout params. A tap on
 * the image is passed to the home page handler with the item.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class TeaserRegularTwentyFourSevenItem extends CustomRecyclerViewHolder {

    public ConstraintLayout itemContainer;
    private final ImageView itemImage;
    private final TextView tvTitle;
    private final TextView tvDate;
    private final View bottomDashView;
    private final View topDashView;

    public TeaserRegularTwentyFourSevenItem(@NonNull View itemView) {
        super(itemView);

        itemContainer = itemView.findViewById(R.id.twenty_four_seven_item_container);
        itemImage = itemView.findViewById(R.id.twenty_four_seven_image);
        tvTitle = itemView.findViewById(R.id.twenty_four_seven_title);
        tvDate = itemView.findViewById(R.id.twenty_four_seven_date);
        bottomDashView = itemView.findViewById(R.id.twenty_four_seven_bottom_vertical_dash_line);
        topDashView = itemView.findViewById(R.id.twenty_four_seven_top_vertical_dash_line);
    }

    @Override
    public void setViewResources(Item lobbyItem, HomePageFragmentHandler handler) {

        super.setViewResources(lobbyItem, handler);

        LobbyTeaser lobbyTeaser = (LobbyTeaser) lobbyItem;

        // Last is checked before first, so an entry that is both gets the last-item layout: only
        // the top dash shows and the margin is reset to 0.
        if (lobbyTeaser.isLastItem()) {
            setMargin(0);
            bottomDashView.setVisibility(View.GONE);
            topDashView.setVisibility(View.VISIBLE);
        } else if (lobbyTeaser.isFirstItem()) {
            // The first row gets a 10dp top gap and hides the top dash, so the line starts at this
            // entry.
            setMargin(10);
            topDashView.setVisibility(View.GONE);
            bottomDashView.setVisibility(View.VISIBLE);
        } else {
            // Middle rows show both dashes, so the line runs through them unbroken.
            setMargin(0);
            bottomDashView.setVisibility(View.VISIBLE);
            topDashView.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(lobbyTeaser.getTitle());
        tvDate.setText(lobbyTeaser.getDate());

        if (!lobbyTeaser.getImage().isEmpty()) {
            Glide.with(itemImage.getContext())
                    .load(lobbyTeaser.getImage())
                    .placeholder(R.drawable.placeholder_g)
                    .into(itemImage);
        } else {
            // Clearing removes the previous item's image or pending load when this holder is
            // reused for an item with no image.
            Glide.with(itemImage.getContext()).clear(itemImage);
        }

        //call handler for home page main image click
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is always null for this click.
                handler.onClick(lobbyItem, null);
            }
        });
    }

    /**
     * The margin is given in dp and converted with the screen density, so 10 on a density-3.0
     * screen becomes 30 pixels. The cast needs the row's layout params to be MarginLayoutParams,
     * and setLayoutParams is called again so the new margin is laid out.
     */
    public void setMargin(int margin) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, itemView.getResources().getDisplayMetrics());
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onScrollStateIdle() {

    }
}
