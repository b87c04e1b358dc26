/*
 * Holds per-install identity and location state that MainConfig.load fills. init reads the app id
 * from the config JSON and reads, or on first run creates, a random user id kept in private
 * preferences. Location and city stay unset until their setters are called.
 */
package com.galvavio.mobile.ui.configs;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.galvavio.mobile.ui.R;

import org.json.JSONObject;

import java.util.UUID;

/**
 * The app's id (from the main config), this install's user id (made once and kept in the app's
 * preferences) and the user's last known location and city.
 */
public class AppData {
    private static final String USER_ID_KEY = "userId";

    private String appId = "";
    private String userId = "";
    private Location location;
    private String cityName = "";

    void init(Context context, JSONObject config) {
        appId = config.optString("appId");
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE);
        // A missing key gives null, so only the first init makes a UUID; apply saves it in the
        // background, and later inits reuse it until the preferences are cleared.
        String stored = prefs.getString(USER_ID_KEY, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(USER_ID_KEY, stored).apply();
        }
        userId = stored;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
