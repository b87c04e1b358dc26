package com.galvavio.mobile.ui.lobby.models.items;

import org.json.JSONObject;

/**
 * Base of the legacy lobby items: the type, id, click URL and click report shared by every teaser,
 * section, divider and chat item.
 */
public class Item {

    private ItemType lobbyItemType = ItemType.none;
    private long itemId;
    private String clickUrl = "";
    private String domoClick = "";
    private String backgroundColor = "";
    private String gradientStartColor = "";
    private String gradientEndColor = "";

    // Component the click came from, for the click report (for example "header").
    public String mako_ref_comp = "";

    public Item() {
    }

    public Item(JSONObject json) {
        if (json == null) return;
        setLobbyItemType(json.optString("itemType"));
        String id = json.optString("teaserVcmId", json.optString("orderingVcmId", json.optString("guid")));
        itemId = json.has("itemId") ? json.optLong("itemId") : (id.isEmpty() ? 0 : id.hashCode());

        JSONObject itemUrl = json.optJSONObject("itemUrl");
        if (itemUrl != null) {
            clickUrl = itemUrl.optString("url");
            domoClick = jsonText(itemUrl, "domoClick");
        } else {
            clickUrl = json.optString("clickUrl");
            domoClick = jsonText(json, "domoClick");
        }

        backgroundColor = json.optString("backgroundColor");
        JSONObject gradient = json.optJSONObject("backgroundGradient");
        if (gradient != null) {
            gradientStartColor = gradient.optString("startColor");
            gradientEndColor = gradient.optString("endColor");
        }
    }

    // An object value is kept as its JSON text, a string as it is, a missing key as "".
    protected static String jsonText(JSONObject json, String key) {
        JSONObject obj = json.optJSONObject(key);
        return obj != null ? obj.toString() : json.optString(key);
    }

    public ItemType getLobbyItemType() {
        return lobbyItemType;
    }

    public void setLobbyItemType(ItemType lobbyItemType) {
        this.lobbyItemType = lobbyItemType == null ? ItemType.none : lobbyItemType;
    }

    /**
     * Exact enum name first, then the same name in another case (for example
     * "verticalDividerregular"); an unknown name gives none.
     */
    public void setLobbyItemType(String type) {
        lobbyItemType = ItemType.none;
        if (type == null || type.isEmpty()) return;
        try {
            lobbyItemType = ItemType.valueOf(type);
        } catch (IllegalArgumentException e) {
            for (ItemType t : ItemType.values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    lobbyItemType = t;
                    break;
                }
            }
        }
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getDomoClick() {
        return domoClick;
    }

    public void setDomoClick(String domoClick) {
        this.domoClick = domoClick == null ? "" : domoClick;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getGradientStartColor() {
        return gradientStartColor;
    }

    public String getGradientEndColor() {
        return gradientEndColor;
    }
}
