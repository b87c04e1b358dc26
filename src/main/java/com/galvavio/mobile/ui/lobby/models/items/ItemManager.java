/*
 * Turns an item type into a RecyclerView view type and a view type back into a freshly inflated
 * holder. getItemViewType gives the type's ordinal, and getLobbyItemView indexes ItemType.values()
 * with that number, so the two only agree while both read the same enum order. The switch then
 * chooses the holder class and layout. Many types share one holder and layout, and every type not
 * listed falls through to the spacer row. All rows are inflated through the one inflate helper, so
 * every holder gets its view the same way.
 */
package com.galvavio.mobile.ui.lobby.models.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.models.sections.SectionFooter;
import com.galvavio.mobile.ui.lobby.models.sections.SectionSpecialProjectsLobby;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemMedium;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemMediumVideo;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemRegular;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemRegularAudio;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemRegularVideo;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemSpecial;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserMainItemSpecialVideo;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserPlaceholder;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserRegularSpecialItem;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserRegularTwentyFourSevenItem;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserSpecialItem;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserTextItemFlach;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserVideoItem;

/**
 * Builds the legacy lobby holders. The view type is the item type's ordinal; types without a
 * holder of their own (dividers, ads, chat, first report ...) get an empty spacer row.
 */
public class ItemManager {

    /**
     * A null type counts as none, so the adapter always gets a valid index. The number follows the
     * declaration order of ItemType and has no meaning outside it.
     */
    public int getItemViewType(ItemType itemType) {
        return (itemType == null ? ItemType.none : itemType).ordinal();
    }

    public CustomRecyclerViewHolder getLobbyItemView(int viewType, ViewGroup parent) {
        // viewType must come from getItemViewType. Any number outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException before the switch is reached.
        ItemType type = ItemType.values()[viewType];
        switch (type) {
            // The six main-item types and videoItem all inflate the same big-over-text layout and
            // differ only in holder class. The Medium, Special and Video holders shown here extend
            // TeaserMainItemRegular without changes.
            case mainItemRegular:
                return new TeaserMainItemRegular(inflate(R.layout.teaser_regular_big_over_text, parent));
            case mainItemMedium:
                return new TeaserMainItemMedium(inflate(R.layout.teaser_regular_big_over_text, parent));
            case mainItemSpecialEvents:
                return new TeaserMainItemSpecial(inflate(R.layout.teaser_regular_big_over_text, parent));
            case mainItemRegularVideo:
                return new TeaserMainItemRegularVideo(inflate(R.layout.teaser_regular_big_over_text, parent));
            case mainItemMediumVideo:
                return new TeaserMainItemMediumVideo(inflate(R.layout.teaser_regular_big_over_text, parent));
            case mainItemSpecialEventsVideo:
                return new TeaserMainItemSpecialVideo(inflate(R.layout.teaser_regular_big_over_text, parent));
            case videoItem:
                return new TeaserVideoItem(inflate(R.layout.teaser_regular_big_over_text, parent));
            // Audio main items and small podcasts share one holder and the audio layout.
            case mainitemregularAudio:
            case podcastsmall:
                return new TeaserMainItemRegularAudio(inflate(R.layout.teaser_main_item_regular_audio, parent));
            // Both placeholder sizes inflate the big placeholder layout, so they draw the same.
            case placeholderBig:
            case placeholderSmall:
                return new TeaserPlaceholder(inflate(R.layout.teaser_placeholder_big, parent));
            case specialprojects:
                return new SectionSpecialProjectsLobby(inflate(R.layout.lobby_special_projects_section, parent));
            case regularitemspecial:
                return new TeaserRegularSpecialItem(inflate(R.layout.regular_special_item, parent));
            case regularitem247:
                return new TeaserRegularTwentyFourSevenItem(inflate(R.layout.regular_twenty_four_seven_item, parent));
            // Text, ad text and flash rows all bind through TeaserTextItemFlach on the small
            // regular layout.
            case textitem:
            case textitemregular:
            case textitemregularAd:
            case flashitem:
                return new TeaserTextItemFlach(inflate(R.layout.teaser_regular_small, parent));
            // The three footer types share SectionFooter and the vertical section layout.
            case footer:
            case footerparshanim:
            case footerpodcast:
                return new SectionFooter(inflate(R.layout.teaser_section_vertical, parent));
            // Small, round, big, generic, sponsored and ad teasers all use TeaserSpecialItem on
            // the small regular layout, whatever their own type name suggests.
            case specialItem:
            case regularItemSmall:
            case regularItemSmallAd:
            case regularitemsmallc:
            case regularitemsmallcAd:
            case regularItemSmallRound:
            case lobbyRoundItem:
            case regularItemSmallMador:
            case bigItemLobby:
            case bigitemlobbyc:
            case regularitembigovertext:
            case regularitembigovertextc:
            case genericItem:
            case advertisingitem:
            case textadvertisingitem:
            case sponsored:
                return new TeaserSpecialItem(inflate(R.layout.teaser_regular_small, parent));
            // This also catches none, so an item with a missing or unknown type still gets a row
            // instead of an exception. EmptyItem adds no binding of its own.
            default:
                return new EmptyItem(inflate(R.layout.item_spacer, parent));
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself. The parent is still
     * passed so the layout's root attributes are turned into layout params.
     */
    private static View inflate(int layout, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    /**
     * A row with nothing to bind (dividers and types the legacy lobby does not draw).
     */
    public static class EmptyItem extends CustomRecyclerViewHolder {
        public EmptyItem(View view) {
            super(view);
        }

        /**
         * Nothing reacts when the list comes to rest on this row.
         */
        @Override
        public void onScrollStateIdle() {
        }
    }
}
