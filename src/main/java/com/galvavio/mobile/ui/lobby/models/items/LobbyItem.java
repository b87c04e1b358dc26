/*
 * Minimal item made from only a click URL, without any JSON.
 */
package com.galvavio.mobile.ui.lobby.models.items;

public class LobbyItem extends Item{
    public LobbyItem(String clickURL){
        setClickUrl(clickURL);
    }
}
