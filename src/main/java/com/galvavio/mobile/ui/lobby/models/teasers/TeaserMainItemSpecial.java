package com.galvavio.mobile.ui.lobby.models.teasers;

import android.view.View;

/**
 * Special main-item teaser of the legacy lobby; binds like the regular one.
 */
public class TeaserMainItemSpecial extends TeaserMainItemRegular {

    public TeaserMainItemSpecial(View view) {
        super(view);
    }
}
