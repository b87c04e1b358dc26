/*
 * Holds a teaser's data, read once from its JSON. The constructor lets Item read the type, id,
 * click and colours first. It then reads the texts through text(), the image from the first "pics"
 * entry or "image", the colours from the title and author themes, the audio block and the ad
 * placement. firstItem and lastItem are set afterwards by ItemsArray.parseItems. outBrain and
 * outbrainRec are filled only through their setters. The no-argument constructor keeps every
 * default.
 */
package com.galvavio.mobile.ui.lobby.models.teasers;

import com.fentario.OBSDK.Entities.OBRecommendation;
import com.galvavio.mobile.ui.lobby.models.ads.DFP;
import com.galvavio.mobile.ui.lobby.models.items.Item;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A legacy lobby teaser: texts, image, colours and the optional audio, ad and Outbrain data.
 * Every text is "" when absent, never null.
 */
public class LobbyTeaser extends Item {

    private String teaserVcmId = "";
    private String title = "";
    private String subTitle = "";
    private String image = "";
    private String author = "";
    private String date = "";
    private String caption = "";
    private String flachText = "";
    private String teaserBackgroundColor = "";
    private String teaserTextColor = "";
    private String captionTextColor = "";
    /**
     * True both here and when the JSON has no "displayDivider" key.
     */
    private boolean displayDivider = true;
    private boolean firstItem;
    private boolean lastItem;
    /**
     * Never null: an empty object when the JSON has no audio block.
     */
    private JSONObject playAudioInTeaser = new JSONObject();
    /**
     * Stays null when the JSON has no "makoCatDFP" object.
     */
    private DFP dfp;
    private boolean showPreload;
    private boolean outBrain;
    private OBRecommendation outbrainRec;

    public LobbyTeaser() {
        super();
    }

    public LobbyTeaser(JSONObject json) {
        super(json);
        // Read first because the DFP built below uses it as its page.
        teaserVcmId = json.optString("teaserVcmId");
        title = text(json, "title");
        subTitle = text(json, "subTitle");
        author = text(json, "author");
        date = text(json, "date");
        caption = text(json, "caption");
        flachText = text(json, "flach");
        JSONArray pics = json.optJSONArray("pics");
        // Only the first picture is used. An empty array or a non-object entry falls back to the
        // "image" string.
        JSONObject pic = pics == null ? null : pics.optJSONObject(0);
        image = pic != null ? pic.optString("url") : json.optString("image");
        JSONObject titleTheme = json.optJSONObject("title");
        // A plain-string title leaves the text colour "".
        if (titleTheme != null) teaserTextColor = titleTheme.optString("textColor");
        // The caption colour comes from the "author" theme, not from "caption".
        JSONObject captionTheme = json.optJSONObject("author");
        if (captionTheme != null) captionTextColor = captionTheme.optString("textColor");
        // The same top-level "backgroundColor" that Item read.
        teaserBackgroundColor = getBackgroundColor();
        displayDivider = json.optBoolean("displayDivider", true);
        JSONObject audio = json.optJSONObject("playAudioInTeaser");
        if (audio != null) playAudioInTeaser = audio;
        JSONObject dfpJson = json.optJSONObject("makoCatDFP");
        if (dfpJson != null) {
            JSONObject custParams = dfpJson.optJSONObject("custParams");
            // A missing custParams becomes an empty object. Because the page is teaserVcmId, two
            // teasers with the same ad unit and params but different ids give unequal DFPs.
            dfp = new DFP(dfpJson.optString("iu"), custParams == null ? new JSONObject() : custParams, teaserVcmId);
            // False when "preload" is missing.
            showPreload = dfpJson.optBoolean("preload");
        }
    }

    // A theme object {"text": ...} or a plain string.
    private static String text(JSONObject json, String key) {
        JSONObject theme = json.optJSONObject(key);
        // A theme object without "text" gives "".
        return theme != null ? theme.optString("text") : json.optString(key);
    }

    public String getTeaserVcmId() { return teaserVcmId; }
    public void setTeaserVcmId(String teaserVcmId) { this.teaserVcmId = teaserVcmId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getCaption() { return caption; }
    public String getFlachText() { return flachText; }
    public String getTeaserBackgroundColor() { return teaserBackgroundColor; }
    public String getTeaserTextColor() { return teaserTextColor; }
    public String getCaptionTextColor() { return captionTextColor; }
    public boolean isDisplayDivider() { return displayDivider; }
    public boolean isFirstItem() { return firstItem; }
    public void setFirstItem(boolean firstItem) { this.firstItem = firstItem; }
    public boolean isLastItem() { return lastItem; }
    public void setLastItem(boolean lastItem) { this.lastItem = lastItem; }
    public JSONObject getPlayAudioInTeaser() { return playAudioInTeaser; }
    public DFP getDfp() { return dfp; }
    public void setDfp(DFP dfp) { this.dfp = dfp; }
    public boolean getShowPreload() { return showPreload; }
    public void setShowPreload(boolean showPreload) { this.showPreload = showPreload; }
    public boolean getOutBrain() { return outBrain; }
    public void setOutBrain(boolean outBrain) { this.outBrain = outBrain; }
    public OBRecommendation getOutbrainRec() { return outbrainRec; }
    public void setOutbrainRec(OBRecommendation outbrainRec) { this.outbrainRec = outbrainRec; }
}
