package com.galvavio.mobile.ui.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.TypedValue;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.lobby.models.ads.DFP;
import com.google.android.libraries.ads.mobile.sdk.banner.BannerAdRequest;
import com.google.android.libraries.ads.mobile.sdk.common.AdRequest;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.Locale;

/** The app's small helpers: preferences, sizes, times, URLs, sharing. */
public final class Utils {

    private Utils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE);
    }

    /** The stored text, or "" when none. */
    public static String getStringFromPreferences(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void saveStringToPreferences(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolFromPreferences(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void saveBoolToPreferences(Context context, String key, boolean value) {
        if (context == null) return;
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** The stored number; 1 (no scaling) when none is stored. */
    public static float getFloatFromPreferences(Context context, String key) {
        return preferences(context).getFloat(key, 1f);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Device and app details for the body of a contact mail. */
    public static String buildMessageFromDeviceData(Context context) {
        StringBuilder message = new StringBuilder("\n\n\n");
        message.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        message.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                message.append("App version: ").append(info.versionName).append('\n');
            } catch (Exception ignored) {
            }
        }
        if (MainConfig.isInitialized()) {
            message.append("User: ").append(MainConfig.appData.getUserId()).append('\n');
        }
        return message.toString();
    }

    /** The web site URL of a page path, on the site base set in the config ("desktopBaseUrl"). */
    public static String getDesktopUrl(String friendlyUrl) {
        return joinUrl(MainConfig.main.getCurrentParam("desktopBaseUrl"), friendlyUrl);
    }

    /** A relative link made absolute on the config's "baseUrl"; links with a scheme stay as they are. */
    public static String getAbsoluteUrl(String url) {
        return joinUrl(MainConfig.main.getCurrentParam("baseUrl"), url);
    }

    private static String joinUrl(String base, String path) {
        if (path == null || path.isEmpty() || path.contains("://") || base.isEmpty()) return path;
        if (base.endsWith("/") && path.startsWith("/")) return base + path.substring(1);
        if (!base.endsWith("/") && !path.startsWith("/")) return base + "/" + path;
        return base + path;
    }

    /** The text after the last {@code c}; the whole text when it has none. */
    public static String getLastSubstringAfterChar(String text, char c) {
        if (text == null) return null;
        return text.substring(text.lastIndexOf(c) + 1);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(convertDipToPixels(context, dp));
    }

    public static float convertDipToPixels(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** A UTC time in ms as local "HH:mm". */
    public static String utcToTimeString_HH_mm(long utcMs) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(utcMs));
    }

    /** A duration in ms as "HH:mm:ss". */
    public static String msToTimeString_HH_mm_ss(long ms) {
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Puts the DFP's custom params on a banner request as custom targeting. */
    public static void setDfpCustParams(BannerAdRequest.Builder builder, DFP dfp) {
        forEachCustParam(dfp, builder::putCustomTargeting);
    }

    /** Puts the DFP's custom params on an ad request as custom targeting. */
    public static void setDfpCustParams(AdRequest.Builder builder, DFP dfp) {
        forEachCustParam(dfp, builder::putCustomTargeting);
    }

    private static void forEachCustParam(DFP dfp, BiConsumer<String, String> put) {
        JSONObject params = dfp.getCustParams();
        if (params == null) return;
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            put.accept(key, params.optString(key));
        }
    }
}
