package com.galvavio.mobile.ui.header;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvavio.mobile.ui.header.dto.HeaderItemLiveDto;
import com.galvavio.mobile.ui.header.dto.HeaderVideoItemDto;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app header: its colors and logo (from the main config, overridden by the header service),
 * the live button and live item from the header service, and whether it is shown.
 */
public class Header {
    private final String backgroundColorFromConfig;
    private String backgroundColorFromService = "";
    private String mobileLogoImageUrl = "";
    private volatile Bitmap mobileLogoImage;
    private HeaderVideoItemDto liveButton;
    private HeaderItemLiveDto itemLive;
    private HeaderVisibility headerPosition = HeaderVisibility.VISIBLE;

    public Header(JSONObject json) {
        backgroundColorFromConfig = json.optString("backgroundColor", "#FFFFFF");
    }

    public String getBackgroundColorFromConfig() {
        return backgroundColorFromConfig;
    }

    public String getBackgroundColorFromService() {
        return backgroundColorFromService;
    }

    public void setBackgroundColorFromService(String backgroundColorFromService) {
        this.backgroundColorFromService = backgroundColorFromService;
    }

    public String getMobileLogoImageUrl() {
        return mobileLogoImageUrl;
    }

    /** Sets the logo URL; {@link #loadMobileLogoImage()} downloads it. */
    public void setMobileLogoImageUrl(String mobileLogoImageUrl) {
        this.mobileLogoImageUrl = mobileLogoImageUrl;
        mobileLogoImage = null;
    }

    /** Downloads the logo bitmap from its URL (off the main thread); on failure it stays null. */
    public void loadMobileLogoImage() {
        if (mobileLogoImageUrl == null || mobileLogoImageUrl.isEmpty()) return;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mobileLogoImageUrl).openConnection();
            try (InputStream in = connection.getInputStream()) {
                mobileLogoImage = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getMobileLogoImage() {
        return mobileLogoImage;
    }

    public HeaderVideoItemDto getLiveButton() {
        return liveButton;
    }

    public void setLiveButton(HeaderVideoItemDto liveButton) {
        this.liveButton = liveButton;
    }

    public HeaderItemLiveDto getItemLive() {
        return itemLive;
    }

    public void setItemLive(HeaderItemLiveDto itemLive) {
        this.itemLive = itemLive;
    }

    public HeaderVisibility getHeaderPosition() {
        return headerPosition;
    }

    public void setHeaderPosition(HeaderVisibility headerPosition) {
        this.headerPosition = headerPosition;
    }
}
