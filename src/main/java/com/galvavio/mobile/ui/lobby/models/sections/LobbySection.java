/*
 * Builds a section row from its component JSON. Item's constructor reads the shared fields first.
 * A "componentType" then overrides the type, the name and icons are read from theme objects or
 * plain strings, and the child "items" are parsed by ItemsArray.parseItems, so nested vertical
 * components are flattened the same way as on the page.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.galvavio.mobile.ui.lobby.models.items.ItemsArray;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A legacy lobby section: a title row (name, icons, colours) over a horizontal list of items.
 */
public class LobbySection extends Item {

    private String name = "";
    private String componentLeftIcon = "";
    private String componentRightIcon = "";
    private String orderingVcmId = "";
    private String channelVcmId = "";
    private int sectionId;
    private ArrayList<Item> horizontalItems = new ArrayList<>();

    public LobbySection(JSONObject json) {
        super(json);
        String type = json.optString("componentType");
        // An empty "componentType" keeps the type that Item read from "itemType".
        if (!type.isEmpty()) setLobbyItemType(type);
        JSONObject nameTheme = json.optJSONObject("componentName");
        name = nameTheme != null ? nameTheme.optString("text") : json.optString("name");
        componentLeftIcon = picUrl(json, "componentLogo");
        componentRightIcon = picUrl(json, "componentRightLogo");
        orderingVcmId = json.optString("orderingVcmId");
        channelVcmId = json.optString("channelVcmId");
        // The id is narrowed to int. Ids taken from a hashCode fit, but a larger "itemId" wraps.
        sectionId = (int) getItemId();
        // A missing "items" array gives an empty list, never null.
        horizontalItems = ItemsArray.parseItems(json.optJSONArray("items"));
    }

    private static String picUrl(JSONObject json, String key) {
        JSONObject theme = json.optJSONObject(key);
        // Takes the "picUrl" of a theme object, or the key's plain string value.
        return theme != null ? theme.optString("picUrl") : json.optString(key);
    }

    public String getName() { return name; }
    public String getComponentLeftIcon() { return componentLeftIcon; }
    public String getComponentRightIcon() { return componentRightIcon; }
    public String getOrderingVcmId() { return orderingVcmId; }
    public String getChannelVcmId() { return channelVcmId; }
    public int getSectionId() { return sectionId; }
    public ArrayList<Item> getHorizontalItems() { return horizontalItems; }
}
