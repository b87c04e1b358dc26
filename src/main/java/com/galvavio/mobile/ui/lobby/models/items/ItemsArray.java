/*
 * Parses one legacy channel response into a flat list of Items held in LiveData and starts the
 * follow-up work for it. The constructor reads "components", else "items", and runs the array
 * through parseItems. It then walks the result once: each banner or fluid item raises the ad count
 * in the core view model, and each Outbrain component starts a fetch. parseItems recurses into
 * vertical components, and LobbySection also uses it for its horizontal items. Outbrain answers
 * are inserted after their component by publishing a new list, so observers always receive a fresh
 * ArrayList.
 */
package com.galvavio.mobile.ui.lobby.models.items;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.galvavio.mobile.ui.configs.MainConfig;
import com.galvavio.mobile.ui.lobby.models.firstReport.LobbyFirstReport;
import com.galvavio.mobile.ui.lobby.models.sections.LobbyFooter;
import com.galvavio.mobile.ui.lobby.models.sections.LobbySection;
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser;
import com.galvavio.mobile.ui.outbrain.OBArrivedListener;
import com.galvavio.mobile.ui.outbrain.OutBrainData;
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumSet;

/**
 * The items of one legacy channel page. The response's "components" (or "items") become teasers,
 * sections, footers and the first report; Outbrain components are filled in when their
 * recommendations arrive.
 */
public class ItemsArray {

    // Components shown as one horizontal section row; other components are flattened into teasers.
    private static final EnumSet<ItemType> SECTION_TYPES = EnumSet.of(ItemType.specialprojects,
            ItemType.horizontal, ItemType.horizontalPaging, ItemType.horizontalPagingVideo, ItemType.shortsComponent);
    /**
     * A footer is matched before the children check, so a footer's own "items" are never
     * flattened.
     */
    private static final EnumSet<ItemType> FOOTER_TYPES = EnumSet.of(ItemType.footer,
            ItemType.footerparshanim, ItemType.footerpodcast);

    /**
     * Later updates replace the value with a new list and never mutate the one already published.
     */
    private final MutableLiveData<ArrayList<Item>> lobbyItems;
    private final String friendlyUrl;

    /**
     * response must not be null, since both keys are read from it straight away.
     */
    public ItemsArray(JSONObject response, Context context, String friendlyUrl, Boolean isLobby, CoreViewModel coreViewModel) {
        this.friendlyUrl = friendlyUrl == null ? "" : friendlyUrl;
        JSONArray array = response.optJSONArray("components");
        // When neither key holds an array, parseItems returns an empty list: the page is empty, no
        // ads are counted and nothing is fetched.
        if (array == null) array = response.optJSONArray("items");
        ArrayList<Item> items = parseItems(array);
        lobbyItems = new MutableLiveData<>(items);

        // Counts Outbrain components only. For [teaser, outbrain, banner, outbrainfooter], the two
        // fetches get indices 0 and 1.
        int widgetIndex = 0;
        for (Item item : items) {
            ItemType type = item.getLobbyItemType();
            // Every ad on the page is counted before its holder reports it.
            if (coreViewModel != null && (type == ItemType.banner || type == ItemType.fluid)) {
                coreViewModel.updateStateUpcomingAd();
            }
            if (type == ItemType.outbrain || type == ItemType.outbrainfooter) {
                fetchOutbrain(item, widgetIndex++);
            }
        }
    }

    public MutableLiveData<ArrayList<Item>> getLobbyItems() {
        return lobbyItems;
    }

    public static ArrayList<Item> parseItems(JSONArray array) {
        ArrayList<Item> items = new ArrayList<>();
        if (array == null) return items;
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) continue;
            Item probe = new Item();
            // "itemType" wins over "componentType". The throwaway Item only applies
            // setLobbyItemType's case-insensitive matching, so the real item can be built once its
            // class is known.
            probe.setLobbyItemType(json.optString("itemType", json.optString("componentType")));
            ItemType type = probe.getLobbyItemType();
            JSONArray children = json.optJSONArray("items");

            if (FOOTER_TYPES.contains(type)) {
                items.add(new LobbyFooter(json));
            } else if (type == ItemType.firstReport) {
                items.add(new LobbyFirstReport(json));
            } else if (SECTION_TYPES.contains(type) || type == ItemType.outbrain || type == ItemType.outbrainfooter) {
                // Outbrain components become sections so that fetchOutbrain can read their
                // channelVcmId.
                items.add(new LobbySection(json));
            } else if (children != null) {
                // A vertical component: its teasers stand in the page list, the first and last
                // marked.
                ArrayList<Item> group = parseItems(children);
                // An empty vertical component adds nothing. A single teaser is marked both first
                // and last.
                if (!group.isEmpty()) {
                    if (group.get(0) instanceof LobbyTeaser) ((LobbyTeaser) group.get(0)).setFirstItem(true);
                    Item last = group.get(group.size() - 1);
                    if (last instanceof LobbyTeaser) ((LobbyTeaser) last).setLastItem(true);
                }
                items.addAll(group);
            } else {
                // Everything else becomes a teaser, including items whose type resolved to none.
                items.add(new LobbyTeaser(json));
            }
        }
        return items;
    }

    // The component's channelVcmId holds "<widgetId>|..."; its recommendations follow it in the list.
    private void fetchOutbrain(Item component, int widgetIndex) {
        if (!(component instanceof LobbySection)) return;
        // For example, "AR_1|x" gives "AR_1". A value without "|" is used whole, and an empty
        // value gives "", which stops the fetch.
        String widgetId = ((LobbySection) component).getChannelVcmId().split("\\|")[0];
        if (widgetId.isEmpty()) return;
        // friendlyUrl is never null here, because the constructor turned null into "".
        String url = MainConfig.main.getCurrentParam("outbrainUrl") + friendlyUrl;
        OutBrainData.instance.fetchOutBrainData(url, widgetId, widgetIndex, null, new OBArrivedListener() {
            @Override
            public void onOBReady(String widgetId, ArrayList<Item> newItems) {
                ArrayList<Item> current = lobbyItems.getValue();
                // A null list means existing teasers were filled in place, so there is nothing to
                // insert.
                if (current == null || newItems == null) return;
                ArrayList<Item> updated = new ArrayList<>(current);
                // Item keeps Object.equals, so this finds the very component object. If that
                // component is no longer in the current value, the answer is dropped.
                int index = updated.indexOf(component);
                if (index < 0) return;
                // The recommendations go directly after their component. Each answer starts from
                // the latest value, so two widgets' inserts don't overwrite each other.
                updated.addAll(index + 1, newItems);
                lobbyItems.setValue(updated);
            }

            // On failure the component stays in the page with no recommendations after it.
            @Override
            public void onFailed() {
            }
        });
    }
}
