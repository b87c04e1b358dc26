/*
 * Builds one chat message from its JSON object. Missing numbers read as 0 and missing strings as
 * empty, and media entries that are not objects are skipped. A nested reply is parsed by this same
 * constructor, and super(json) fills Item's own fields from the same object.
 */
package com.galvavio.mobile.ui.Chats.models;

import com.galvavio.mobile.ui.lobby.models.items.Item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One reporters-chat message: its topic, text, reporter, time, media and the message it replies
 * to (null when none).
 */
public class ChatReportItem extends Item {

    private long messageID;
    private int topicID;
    private String messageContent = "";
    private String name = "";
    private String reporterImage = "";
    private String time = "";
    /**
     * Kept in JSON order; the chat list uses only index 0.
     */
    private final ArrayList<ChatMedia> medias = new ArrayList<>();
    private ChatReportItem reply;

    public ChatReportItem() {
        super();
    }

    public ChatReportItem(JSONObject json) {
        super(json);
        // A missing messageId reads as 0, so all such messages share one id and ChatItemsArray
        // keeps only the first of them.
        messageID = json.optLong("messageId");
        topicID = json.optInt("topicId");
        messageContent = json.optString("content");
        name = json.optString("name");
        reporterImage = json.optString("reporterImage");
        time = json.optString("time");
        JSONArray mediaArray = json.optJSONArray("media");
        if (mediaArray != null) {
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject media = mediaArray.optJSONObject(i);
                if (media != null) medias.add(new ChatMedia(media));
            }
        }
        JSONObject replyJson = json.optJSONObject("reply");
        // The reply's own reply is parsed too, to whatever depth the JSON nests.
        if (replyJson != null) reply = new ChatReportItem(replyJson);
    }

    public long getMessageID() { return messageID; }
    public int getTopicID() { return topicID; }
    public String getMessageContent() { return messageContent; }
    public String getName() { return name; }
    public String getReporterImage() { return reporterImage; }
    public String getTime() { return time; }
    public ChatReportItem getReply() { return reply; }
    public int getNumberOfMedias() { return medias.size(); }
    /**
     * Throws for an index that is not below getNumberOfMedias().
     */
    public ChatMedia getChatMedia(int index) { return medias.get(index); }
}
