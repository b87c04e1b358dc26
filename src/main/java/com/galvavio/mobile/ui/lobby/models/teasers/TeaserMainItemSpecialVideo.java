/*
 * Binds a special teaser that also holds a player view, reusing the special binding and then
 * forcing the image visible.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public class TeaserMainItemSpecialVideo extends TeaserMainItemSpecial {

    public KsPlayerView ksPlayerView;

    public TeaserMainItemSpecialVideo(View view) {
        super(view);
        ksPlayerView = view.findViewById(R.id.ksPlayerView);
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler homePage) {
        super.setViewResources(item, homePage);
        // This is applied after the superclass binding, so the image ends up visible whatever that
        // binding did.
        image.setVisibility(View.VISIBLE);
    }
}
