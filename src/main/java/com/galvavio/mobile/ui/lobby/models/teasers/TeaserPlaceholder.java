/*
 * Binds a placeholder teaser row that starts the alpha animation on each child of its root layout
 * every time it is bound.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

public class TeaserPlaceholder extends CustomRecyclerViewHolder {

    private LinearLayout rootView;

    public TeaserPlaceholder(View view) {
        super(view);
        rootView = view.findViewById(R.id.rootView);
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler homePage) {
        super.setViewResources(item, homePage);

        // A layout without this id gets no animation.
        if (rootView != null) {
            for (int i = 0 ; i < rootView.getChildCount() ; i++) {
                // A separate Animation is loaded for each child, so each view runs its own
                // instance.
                Animation blinkAnimation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.alpha);
                rootView.getChildAt(i).startAnimation(blinkAnimation);
            }
        }
    }

    @Override
    public void onScrollStateIdle() {
    }
}
