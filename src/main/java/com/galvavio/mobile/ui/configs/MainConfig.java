/*
 * Fetches a JSON config over HTTP on a background thread and parses it into an immutable
 * MainConfig. It then publishes that config in the static main field on the main thread, just
 * before calling the caller's success callback. The constructor copies each top-level key once,
 * with empty objects, empty strings or stated defaults for keys that are missing. Named sources,
 * params and interstitial switches stay as JSON and are looked up on each call. During load,
 * appData is filled from the same JSON on the background thread.
 */
package com.galvavio.mobile.ui.configs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvavio.mobile.ui.header.Header;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's main config: server URLs, named sources and params, ad switches and the header
 * settings. Loaded once at start from {@link #configUrl}; {@link #main} holds the loaded config
 * and {@link #appData} the app and user data.
 */
public class MainConfig {

    /** Where the main config is fetched from. Runs and tests point it at their own server. */
    public static String configUrl = "https://config.example/app/main_config.json";

    /**
     * Null until a load succeeds, which is what isInitialized tests; it is assigned only inside
     * the runnable that load posts to the main thread.
     */
    public static MainConfig main;
    /**
     * Exists from class load, holding empty strings, and is filled in place by load through
     * AppData.init rather than replaced.
     */
    public static final AppData appData = new AppData();

    /**
     * Serves as the default requestTimeout when the JSON lacks one, and as both the connect and
     * read timeout in get.
     */
    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private final JSONObject sources;
    private final JSONObject params;
    private final Header header;
    private final String headerApiUrl;
    private final String homePageApiUrl;
    private final String settingFetchUrl;
    private final String ksCoreConfigUrl;
    private final String recommendedChannelsFetchUrl;
    private final String programsChannelId;
    private final String preloadInterstitialIu;
    private final int requestTimeout;
    private final int requestCount;
    private final int firstReportDurationInMin;
    private final float watchPercent;
    private final JSONObject interstitial;
    private final boolean stickyBannerEnabled;
    private final boolean hpShortSliderShuffleEnabled;

    public MainConfig(JSONObject json) {
        // optJSONObject gives null for a missing or non-object value, so sources, params, header
        // and interstitial fall back to empty objects and their lookups return defaults instead of
        // failing.
        sources = json.optJSONObject("sources") != null ? json.optJSONObject("sources") : new JSONObject();
        params = json.optJSONObject("params") != null ? json.optJSONObject("params") : new JSONObject();
        header = new Header(json.optJSONObject("header") != null ? json.optJSONObject("header") : new JSONObject());
        headerApiUrl = json.optString("headerApiUrl");
        homePageApiUrl = json.optString("homePageApiUrl");
        settingFetchUrl = json.optString("settingFetchUrl");
        ksCoreConfigUrl = json.optString("ksCoreConfigUrl");
        recommendedChannelsFetchUrl = json.optString("recommendedChannelsFetchUrl");
        programsChannelId = json.optString("programsChannelId");
        preloadInterstitialIu = json.optString("preloadInterstitialIu");
        // Defaults when absent: requestTimeout 10000 (the same as CONNECT_TIMEOUT_MS),
        // requestCount 1 and watchPercent 1.0; firstReportDurationInMin defaults to 0 and the two
        // flags to false.
        requestTimeout = json.optInt("requestTimeout", CONNECT_TIMEOUT_MS);
        requestCount = json.optInt("requestCount", 1);
        firstReportDurationInMin = json.optInt("firstReportDurationInMin");
        watchPercent = (float) json.optDouble("watchPercent", 1.0);
        interstitial = json.optJSONObject("interstitial") != null ? json.optJSONObject("interstitial") : new JSONObject();
        stickyBannerEnabled = json.optBoolean("isStickyBannerEnabled");
        hpShortSliderShuffleEnabled = json.optBoolean("isHpShortSliderShuffleEnabled");
    }

    public static MainConfig getMain() {
        return main;
    }

    public static boolean isInitialized() {
        return main != null;
    }

    /**
     * Fetches the config from {@link #configUrl} on a background thread, sets {@link #main} and
     * the app data, and answers the handler on the main thread.
     */
    public static void load(final Context context, final ResponseHandler handler) {
        // The thread keeps the application context rather than the caller's context, which may be
        // an activity that ends while the request is still running.
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Fetching, parsing, building the config and AppData.init all run off the main
                // thread. An HTTP error, a timeout or malformed JSON jumps to the catch, leaves
                // main unchanged and posts onFailure.
                JSONObject json = new JSONObject(get(configUrl));
                MainConfig config = new MainConfig(json);
                appData.init(appContext, json);
                // main is set in the same runnable, right before onSuccess, so the handler already
                // sees getMain return the new config.
                mainHandler.post(() -> {
                    main = config;
                    handler.onSuccess();
                });
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                mainHandler.post(handler::onFailure);
            }
        }).start();
    }

    /**
     * Returns the whole body as UTF-8 text; any status other than 200 throws an IOException that
     * carries the status code and the URL.
     */
    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(CONNECT_TIMEOUT_MS);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, which ends the loop; each chunk of up
                // to 8192 bytes is appended to out.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs after both success and any exception, once try-with-resources has closed the
            // stream.
            connection.disconnect();
        }
    }

    /** A named URL from "sources"; empty when absent. */
    public String getCurrentSource(String name) {
        return sources.optString(name);
    }

    /** A named param as text; empty when absent. */
    public String getCurrentParam(String name) {
        return params.optString(name);
    }

    public boolean getCurrentBooleanParam(String name) {
        return params.optBoolean(name);
    }

    /**
     * Missing or unconvertible values give 0 here and false in the boolean form; a double value is
     * truncated, so 2.9 gives 2.
     */
    public int getCurrentIntParam(String name) {
        return params.optInt(name);
    }

    /** A named JSON param; an empty object when absent. */
    public JSONObject getCurrentJsonParam(String name) {
        JSONObject value = params.optJSONObject(name);
        return value != null ? value : new JSONObject();
    }

    /**
     * Returns the live object held by this config, so any change a caller makes is seen by every
     * getCurrent lookup.
     */
    public JSONObject getParams() {
        return params;
    }

    public Header getHeader() {
        return header;
    }

    public String getHeaderApiUrl() {
        return headerApiUrl;
    }

    public String getHomePageApiUrl() {
        return homePageApiUrl;
    }

    public String getSettingFetchUrl() {
        return settingFetchUrl;
    }

    public String getKsCoreConfigUrl() {
        return ksCoreConfigUrl;
    }

    public String getRecommendedChannelsFetchUrl() {
        return recommendedChannelsFetchUrl;
    }

    public String getProgramsChannelId() {
        return programsChannelId;
    }

    public String getPreloadInterstitialIu() {
        return preloadInterstitialIu;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getFirstReportDurationInMin() {
        return firstReportDurationInMin;
    }

    public float getWatchPercent() {
        return watchPercent;
    }

    /**
     * Each switch is false unless the interstitial object holds true under its key; for example
     * {"feed": true} turns on only the feed switch.
     */
    public boolean feedInterstitialOn() {
        return interstitial.optBoolean("feed");
    }

    public boolean lobbyInterstitialOn() {
        return interstitial.optBoolean("lobby");
    }

    public boolean homePageInterstitialOn() {
        return interstitial.optBoolean("homePage");
    }

    public boolean articleBackInterstitialOn() {
        return interstitial.optBoolean("articleBack");
    }

    public boolean isStickyBannerEnabled() {
        return stickyBannerEnabled;
    }

    public boolean isHpShortSliderShuffleEnabled() {
        return hpShortSliderShuffleEnabled;
    }
}
