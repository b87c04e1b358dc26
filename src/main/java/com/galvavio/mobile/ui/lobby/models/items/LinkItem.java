/*
 * Builds a link item from JSON. It stores the absolute form of "url" and the "domoClick" value on
 * the base Item, and keeps the "domoPlay" object as raw JSON text.
 */
package com.galvavio.mobile.ui.lobby.models.items;

import com.galvavio.mobile.ui.helpers.Utils;

import org.json.JSONObject;

public class LinkItem extends Item {
    private String url;
    private String domoPlay;

    public LinkItem(JSONObject json) {
        super(json);
        setClickUrl(Utils.getAbsoluteUrl( json.optString("url")));
        setDomoClick(json.optString("domoClick"));

        // A missing "domoPlay" object falls back to an empty string.
        try {
            // The object is stored serialised rather than parsed, so anyone using getDomoPlay must
            // parse that text again.
            domoPlay = json.optJSONObject("domoPlay").toString();
        } catch (Exception e ) {
            domoPlay = "";
        }
    }

    public String getDomoPlay() {
        return domoPlay;
    }
}
