/*
 * Immutable topic read from a JSON object; absent fields become 0 or an empty string.
 */
package com.galvavio.mobile.ui.Chats.models;

import org.json.JSONObject;

/**
 * A reporters-chat topic: its id, colour (hex without '#'), selected icon and background image.
 */
public class Topic {

    private final int topicId;
    private final String color;
    private final String iconSelected;
    private final String background;

    public Topic(JSONObject json) {
        // 0 when absent, the same value ChatsFragment treats as no topic asked for.
        topicId = json.optInt("topicId");
        // Empty when absent, which leaves the chat header's colour unchanged.
        color = json.optString("color");
        iconSelected = json.optString("iconSelected");
        background = json.optString("background");
    }

    public int getTopicId() { return topicId; }
    public String getColor() { return color; }
    public String getIconSelected() { return iconSelected; }
    public String getBackground() { return background; }
}
