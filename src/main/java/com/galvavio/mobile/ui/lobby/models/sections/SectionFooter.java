/*
 * Holder that shows a footer item's text in its title view at font size 14, filled in each time
 * the adapter binds a footer.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;

/**
 * View holder for section footers; shows the footer text.
 */

public class SectionFooter extends CustomRecyclerViewHolder {

    //ui elements
    private TextView title;

    public SectionFooter(@NonNull View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler handler) {
        super.setViewResources(item, handler);
        // The item must be a LobbyFooter, or this cast throws ClassCastException.
        title.setText(((LobbyFooter) item).getFooterText());
        setFontSize(title, 14.0F);
    }

    /**
     * A footer has nothing to update when scrolling stops.
     */
    @Override
    public void onScrollStateIdle() {

    }
}
