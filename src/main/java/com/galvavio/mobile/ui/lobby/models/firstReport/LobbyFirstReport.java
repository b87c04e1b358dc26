package com.galvavio.mobile.ui.lobby.models.firstReport;

import com.galvavio.mobile.ui.lobby.models.items.Item;

import org.json.JSONObject;

/*
    Model for first report.
 */
public class LobbyFirstReport extends Item {

    // region Variables

    //First Report :
    private String text;  // description: "text" string - text of report
    private String more_details_text; // description: "more_details_text" string - text of "more_text" button
    private String title; // description: "title" string - title of report
    private long creation_time; // description: "creation_time" timestamp

    // endregion

    // region Life Cycle

    public LobbyFirstReport(JSONObject json){
        // Item parses the same JSON object first. The first-report fields below are read
        // afterwards.
        super(json);
        // This string is the same as the name of the ItemType.firstReport constant, so keep the
        // two in step.
        setLobbyItemType("firstReport");
        // optLong gives 0 when "creation_time" is missing or not numeric, so 0 means no timestamp.
        setCreation_time(json.optLong("creation_time"));
        // optString gives "" for a missing key, so these fields are never null after construction.
        setText(json.optString("text"));
        setMore_details_text(json.optString("more_details_text"));
        setTitle(json.optString("title"));
    }

    // endregion

    // region Getters and Setters

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMore_details_text() {
        return more_details_text;
    }

    public void setMore_details_text(String more_details_text) {
        this.more_details_text = more_details_text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCreation_time() {
        return creation_time;
    }

    public void setCreation_time(long creation_time) {
        this.creation_time = creation_time;
    }

    // endregion
}
