/*
 * Reads the footer line from a "title" theme object's "text", else from "footerText", else from a
 * plain "title" string, on top of Item's shared fields.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import com.galvavio.mobile.ui.lobby.models.items.Item;

import org.json.JSONObject;

/**
 * A legacy lobby footer row: one line of text.
 */
public class LobbyFooter extends Item {

    private final String footerText;

    public LobbyFooter(JSONObject json) {
        super(json);
        JSONObject theme = json.optJSONObject("title");
        // When "title" is an object, "footerText" is ignored even if it is present.
        footerText = theme != null ? theme.optString("text") : json.optString("footerText", json.optString("title"));
    }

    public String getFooterText() {
        return footerText;
    }
}
