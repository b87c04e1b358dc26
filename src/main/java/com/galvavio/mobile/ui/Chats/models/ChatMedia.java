package com.galvavio.mobile.ui.Chats.models;

import org.json.JSONObject;

/**
 * One media attachment of a chat message. Media type 2 is a video, shown by its thumbnail.
 */
public class ChatMedia {

    private final int mediaTypeId;
    private final String thumbnail;
    private final String link1;
    private final String mediaContent;

    public ChatMedia(JSONObject json) {
        mediaTypeId = json.optInt("mediaTypeId");
        thumbnail = json.optString("thumbnail");
        link1 = json.optString("link1");
        mediaContent = json.optString("mediaContent");
    }

    public int getMediaTypeId() { return mediaTypeId; }
    public String getThumbnail() { return thumbnail; }
    public String getLink1() { return link1; }
    public String getMediaContent() { return mediaContent; }
}
