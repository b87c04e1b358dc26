/*
 * Process-wide store for the reporters chat. fetch() loads an async JSON answer into the topic
 * list and into ChatItemsArray, and screens read both through the getters. A topics array in the
 * answer replaces all held topics. Messages are only ever added, and ChatItemsArray drops ids it
 * already holds. setChatOnScreen keeps a set of the topic ids currently shown.
 */
package com.galvavio.mobile.ui.Chats.controllers;

import android.content.Context;

import com.galvavio.mobile.ui.Chats.models.ChatItemsArray;
import com.galvavio.mobile.ui.Chats.models.ChatReportItem;
import com.galvavio.mobile.ui.Chats.models.Topic;
import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.network.ApiService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the reporters-chat topics and messages. fetch() reads them from the config source
 * "chatApi": {"topics":[...], "messages":[...]} (messages newest last).
 */
public class ChatManager {

    private static ChatManager instance;

    /**
     * Handed out as is, so callers see each reload in place.
     */
    private final List<Topic> chatTopics = new ArrayList<>();
    private final ChatItemsArray chatItemsArray = new ChatItemsArray();
    /**
     * A set, so marking a topic twice and unmarking it once leaves it unmarked.
     */
    private final Set<Integer> topicsOnScreen = new HashSet<>();

    public static synchronized ChatManager getInstance() {
        if (instance == null) instance = new ChatManager();
        return instance;
    }

    public List<Topic> getChatTopics() {
        return chatTopics;
    }

    public ChatItemsArray getChatItemsArray() {
        return chatItemsArray;
    }

    /** Marks whether a topic's messages are on screen (a lobby chat box or the chat tab). */
    public void setChatOnScreen(boolean onScreen, int topicId) {
        if (onScreen) topicsOnScreen.add(topicId);
        else topicsOnScreen.remove(topicId);
    }

    public void fetch(Context context) {
        String url = MainConfig.main.getCurrentSource("chatApi");
        ApiService.getJSONObjectAsync(url, context, new ApiService.AsyncHTTPJSONResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray topics = response.optJSONArray("topics");
                if (topics != null) {
                    // Cleared only when the answer has a topics array; without one the old topics
                    // stay.
                    chatTopics.clear();
                    for (int i = 0; i < topics.length(); i++) {
                        JSONObject topic = topics.optJSONObject(i);
                        // Entries that are not JSON objects are skipped.
                        if (topic != null) chatTopics.add(new Topic(topic));
                    }
                }
                JSONArray messages = response.optJSONArray("messages");
                if (messages != null) {
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.optJSONObject(i);
                        // addItem puts each new message first, so messages m1, m2, m3 (newest
                        // last) are held as m3, m2, m1.
                        if (message != null) chatItemsArray.addItem(new ChatReportItem(message));
                    }
                }
            }

            // On failure the held topics and messages stay as they were.
            @Override
            public void onFailure(String errorString, int code) {
            }
        });
    }
}
