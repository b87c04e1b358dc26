/*
 * Reads a theme's name, line and caption colours, gradient background and linked image from JSON
 * as strings, in addition to whatever the base Item parses. optString turns each absent key into
 * an empty string. These fields are assigned only here, so their getters never return null. The
 * values are not checked as colours or addresses.
 */
package com.galvavio.mobile.ui.lobby.models.items;

import org.json.JSONObject;

public class NTheme extends Item {
    // Globals
    private String name;            // String for naming the theme
    private String lineColor;
    private String captionColor;
    private String gradientBackground;
    private String linkedImage;

    // Life Cycle.
    public NTheme(JSONObject json){
        super(json);
        this.name = json.optString("name");
        this.lineColor = json.optString("lineColor");
        this.captionColor = json.optString("captionColor");
        this.gradientBackground = json.optString("gradientBackground");
        this.linkedImage = json.optString("linkedImage");
    }

    // Getters

    public String getName() {
        return name;
    }

    public String getLineColor() {
        return lineColor;
    }

    public String getCaptionColor() {
        return captionColor;
    }

    public String getGradientBackground() {
        return gradientBackground;
    }

    public String getLinkedImage() {
        return linkedImage;
    }
}
