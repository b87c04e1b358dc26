/*
 * Tags for the kinds of lobby entries: content cards, ads, containers, spacers, placeholders, the
 * first report and dividers. The constant firstReport is spelled exactly like the string
 * LobbyFirstReport passes to setLobbyItemType.
 */
package com.galvavio.mobile.ui.lobby.models.items;

public enum ItemType {
    //main component
    mainItemRegular, mainItemRegularVideo, mainItemMedium, mainItemMediumVideo, mainItemSpecialEvents, mainItemSpecialEventsVideo,mainitemregularAudio,reportersChat, twentyfourseven,
    regularitem247,specialprojects ,regularitemspecial, regularItemSmall, regularItemSmallAd, regularitemsmallc, regularitemsmallcAd, regularItemSmallRound, lobbyRoundItem, bigitemlobbyc, podcastsmall,
    regularItemSmallMador, bigItemLobby, regularitembigovertext, regularitembigovertextc, videoItem, specialItem, textitem, textitemregular, textitemregularAd, fluid,

    banner,sponsored,
    // advertising
    advertisingitem, textadvertisingitem,

    // components
    horizontal, horizontalPaging, horizontalPagingVideo,
    /**
     * The constants use mixed capitalisation, so any string looked up with valueOf must match
     * exactly, for example mainitemregularAudio and not mainItemRegularAudio.
     */
    vertical, verticalparshanim, footer, footerparshanim ,footerpodcast, outbrainfooter,
    verticalpodcast,none,

    //dividers
    spacerDividerThin, spacerDividerMedium, spacerDividerThick,

    //flashitem
    flashitem,

    // generic item
    genericItem,

    // placeholders
    placeholderBig,
    placeholderSmall,

    // firstReport
    firstReport,

    // dividers
    topDividerregular, topDividerregularwhite, bottomDividerregular, bottomDividerregularwhite,verticalDividerRegular,outbrain,shortsComponent,shortItem

}
