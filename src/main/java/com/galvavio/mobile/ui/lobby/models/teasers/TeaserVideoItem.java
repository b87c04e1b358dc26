package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;

/**
 * Video teaser card of the legacy horizontal lists (sized to 80% of the screen width by
 * CustomViewPagerAdapter); binds like the main-item teaser.
 */
public class TeaserVideoItem extends TeaserMainItemRegular {

    public TeaserVideoItem(View view) {
        super(view);
    }
}
