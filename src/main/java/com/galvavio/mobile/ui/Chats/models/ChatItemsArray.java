package com.galvavio.mobile.ui.Chats.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * The chat messages held in memory, newest first, and a stream of each message that arrives.
 */
public class ChatItemsArray {

    // How many messages a lobby chat box shows.
    private static final int LOBBY_ITEMS = 3;

    private final ArrayList<ChatReportItem> items = new ArrayList<>();
    private final MutableLiveData<ChatReportItem> newItem = new MutableLiveData<>();

    /**
     * The topic's messages, newest first: all of them, or only the latest few for a lobby box.
     */
    public synchronized ArrayList<ChatReportItem> getChatItems(boolean all, int topicId) {
        ArrayList<ChatReportItem> result = new ArrayList<>();
        for (ChatReportItem item : items) {
            if (item.getTopicID() != topicId) continue;
            result.add(item);
            if (!all && result.size() == LOBBY_ITEMS) break;
        }
        return result;
    }

    public LiveData<ChatReportItem> getNewItemObservation() {
        return newItem;
    }

    /** Adds a message not held yet and announces it; call on the main thread. */
    public void addItem(ChatReportItem item) {
        synchronized (this) {
            for (ChatReportItem held : items) {
                if (held.getMessageID() == item.getMessageID()) return;
            }
            items.add(0, item);
        }
        newItem.setValue(item);
    }
}
