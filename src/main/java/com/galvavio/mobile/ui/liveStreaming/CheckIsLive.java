package com.galvavio.mobile.ui.liveStreaming;

import android.content.Context;

import org.json.JSONObject;

/**
 * Reads from the header's live item whether a live broadcast is on, and keeps the answer for
 * {@link #isLive()}.
 */
public class CheckIsLive {
    private static volatile boolean live;

    public CheckIsLive(Context context, JSONObject itemLive) {
        JSONObject video = itemLive == null ? null : itemLive.optJSONObject("playVideoInTeaser");
        live = video != null && video.optBoolean("isLive");
    }

    public static boolean isLive() {
        return live;
    }
}
