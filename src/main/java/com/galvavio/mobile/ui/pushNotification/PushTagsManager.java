/*
 * Keeps the set of Firebase Messaging topics this install has joined in the app's shared
 * preferences, so they can later all be left at once. subscribeToTopic records a topic only after
 * Firebase reports success. unsubscribeFromAllTopics starts one unsubscribe per stored topic; when
 * the last one finishes, it stores only the failed topics and calls the Handler once. updateApi
 * saves the push tag locally, then, if MainConfig is initialized and a "pushTagsApi" source is
 * set, POSTs appId, userId and tag as JSON on a new thread.
 */
package com.galvavio.mobile.ui.pushNotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.helpers.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The push topics this install gets: subscribes and unsubscribes through Firebase Messaging, keeps
 * the subscribed topics, and tells the push-tags service the current tag.
 */
public class PushTagsManager {
    private static final String TAG = "PushTagsManager";
    private static final String TOPICS_KEY = "subscribedPushTopics";

    public interface Handler {
        void onSuccess(String logMessage);

        void onFailure();
    }

    private final Context context;

    public PushTagsManager(Context context) {
        // Holds the application context, so the manager does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(context.getString(R.string.shared_preferences_file_key), Context.MODE_PRIVATE);
    }

    private Set<String> subscribedTopics() {
        // Copies the stored set because the instance getStringSet returns must not be modified;
        // changes go into the copy, which is written back whole.
        return new HashSet<>(preferences().getStringSet(TOPICS_KEY, new HashSet<>()));
    }

    public void subscribeToTopic(String topic, Handler handler) {
        // A null or empty topic fails at once, without calling Firebase.
        if (topic == null || topic.isEmpty()) {
            handler.onFailure();
            return;
        }
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // Reads the stored set when Firebase completes rather than when the call started,
                // so topics other calls stored in between are kept.
                Set<String> topics = subscribedTopics();
                topics.add(topic);
                preferences().edit().putStringSet(TOPICS_KEY, topics).apply();
                handler.onSuccess("subscribed to " + topic);
            } else {
                handler.onFailure();
            }
        });
    }

    public void unsubscribeFromAllTopics(Handler handler) {
        Set<String> topics = subscribedTopics();
        if (topics.isEmpty()) {
            handler.onSuccess("no topics to unsubscribe from");
            return;
        }
        // The callback that brings this count to zero writes the preferences and calls the
        // handler, so the handler runs once. For example, with three topics where one fails, the
        // third callback stores that one topic and calls onFailure.
        AtomicInteger left = new AtomicInteger(topics.size());
        Set<String> failed = new HashSet<>();
        for (String topic : topics) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) failed.add(topic);
                if (left.decrementAndGet() == 0) {
                    // Topics that failed stay stored, so a later call tries them again.
                    preferences().edit().putStringSet(TOPICS_KEY, failed).apply();
                    if (failed.isEmpty()) {
                        handler.onSuccess("unsubscribed from " + topics);
                    } else {
                        handler.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Keeps the current push tag in the pushTags preference and sends it, with this install's
     * ids, to the push-tags service named in the config ("pushTagsApi").
     */
    public void updateApi(Context context, String tag) {
        Utils.saveStringToPreferences(context, context.getString(R.string.pushTags), tag);
        // The tag was already saved above, so it is kept locally even when nothing is sent.
        if (!MainConfig.isInitialized()) return;
        String url = MainConfig.main.getCurrentSource("pushTagsApi");
        if (url.isEmpty()) return;
        // The request runs off the caller's thread, and its outcome is only logged; no handler is
        // told.
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject()
                        .put("appId", MainConfig.appData.getAppId())
                        .put("userId", MainConfig.appData.getUserId())
                        .put("tag", tag);
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Any response code is logged and treated as done.
                    Log.d(TAG, "push tag " + tag + " sent: HTTP " + connection.getResponseCode());
                } finally {
                    // Runs whether the write or the read throws or not.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // JSON, URL and connection errors all end here; the tag is not resent.
                Log.e(TAG, "push tag " + tag + " not sent", e);
            }
        }).start();
    }
}
