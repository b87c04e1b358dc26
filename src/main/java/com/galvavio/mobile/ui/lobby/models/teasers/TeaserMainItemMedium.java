package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;

/**
 * Medium main-item teaser of the legacy lobby; binds like the regular one.
 */
public class TeaserMainItemMedium extends TeaserMainItemRegular {

    public TeaserMainItemMedium(View view) {
        super(view);
    }
}
