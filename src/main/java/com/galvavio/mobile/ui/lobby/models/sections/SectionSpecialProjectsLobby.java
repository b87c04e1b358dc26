/*
 * Shows a lobby section as a horizontal, snapping carousel with a title, a gradient title
 * background and a right icon, and keeps the carousel's position per RVType.SPECIAL_PROJECTS
 * through the handler. setViewResources binds the header, creates the adapter and snap helper on
 * first bind only, adds the scroll listener once, then rebuilds the list and restores the
 * position. The saved value is a real item index: restoring scrolls to twice it, and the idle
 * listener halves the snapped adapter position back. lastSavedRealPos is shared by the restore
 * callback and the listener so that unchanged positions are not saved again.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragment;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.controllers.RVType;
import com.galvavio.mobile.ui.lobby.models.items.DividerType;
import com.galvavio.mobile.ui.lobby.models.items.Item;

import java.util.ArrayList;

public class SectionSpecialProjectsLobby
        extends CustomRecyclerViewHolder {

    private final TextView specialProjectsTextView;
    private final RecyclerView specialProjectsRecyclerView;
    private final ImageView specialProjectsRightIcon;
    private final View specialProjectsTitleBackground;


    private CustomViewPagerAdapter specialProjectsAdapter;
    private PagerSnapHelper snapHelper;
    private boolean listenerAttached = false;
    private int lastSavedRealPos = -1;


    public SectionSpecialProjectsLobby(View itemView) {
        super(itemView);
        specialProjectsTextView =  itemView.findViewById(R.id.special_project_title);
        specialProjectsRecyclerView = itemView.findViewById(R.id.special_projects_recycler_view);
        specialProjectsRightIcon = itemView.findViewById(R.id.special_project_right_icon);
        specialProjectsTitleBackground = itemView.findViewById(R.id.special_project_title_background);

        // The third argument reverses the layout, so the first item is placed at the right end of
        // the row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(specialProjectsRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, true);
        specialProjectsRecyclerView.setLayoutManager(layoutManager);
        specialProjectsRecyclerView.setItemViewCacheSize(20);
        // The pool comes from HomePageFragment, so child views can be reused across carousels that
        // share it.
        specialProjectsRecyclerView.setRecycledViewPool(HomePageFragment.getViewPool());
        // attachToRecyclerView throws if an OnFlingListener is already set, so it is cleared
        // before the snap helper is attached.
        specialProjectsRecyclerView.setOnFlingListener(null);
        specialProjectsRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void setViewResources(Item item, HomePageFragmentHandler handler) {
        super.setViewResources(item, handler);
        LobbySection specialProjectsItem = (LobbySection) item;
        specialProjectsTextView.setText(specialProjectsItem.getName());
        setGradientBackground(item, specialProjectsTitleBackground);

        // Clearing cancels any pending Glide load from an earlier bind of this reused holder, so
        // that load cannot overwrite the fallback drawable.
        if(specialProjectsItem.getComponentRightIcon().isEmpty()) {
            Glide.with(specialProjectsRightIcon).clear(specialProjectsRightIcon);
            specialProjectsRightIcon.setImageResource(R.drawable.section_new_logo_n12);
        } else
            Glide.with(specialProjectsRightIcon.getContext()).load(specialProjectsItem.getComponentRightIcon()).into(specialProjectsRightIcon);

        // The adapter and snap helper are built once per holder; later binds reuse them and only
        // submit a new list.
        if (specialProjectsAdapter == null) {
            initViewPager(handler);
        }

        // Without this guard each rebind would add another listener, and every one of them would
        // save on each idle event.
        if (!listenerAttached) {
            attachSaveOnIdle(handler);
            listenerAttached = true;
        }

        updateListAndRestore(handler);
    }

    @Override
    public void onScrollStateIdle() { }

    private void initViewPager(HomePageFragmentHandler handler) {
        specialProjectsAdapter = new CustomViewPagerAdapter(handler);
        specialProjectsRecyclerView.setAdapter(specialProjectsAdapter);
        snapHelper = new SkipItemSnapHelper();
        snapHelper.attachToRecyclerView(specialProjectsRecyclerView);
    }

    private void updateListAndRestore(HomePageFragmentHandler handler) {
        // The field is set by super.setViewResources, so this must run after that call.
        LobbySection lobbyItem = (LobbySection) this.lobbyItem;

        ArrayList<Item> horizontal = lobbyItem.getHorizontalItems();
        // With no items, an empty list is submitted so the adapter drops the previous section's items.
        if (horizontal == null || horizontal.isEmpty()) {
            specialProjectsAdapter.submitList(new ArrayList<>());
            return;
        }

        // Items are interleaved with dividers, so adapter positions are twice the real index
        ArrayList<Item> list = new ArrayList<>();
        int sectionId = lobbyItem.getSectionId();

        for (int i = 0; i < horizontal.size(); i++) {
            list.add(horizontal.get(i));
            // There is no trailing divider: 3 items give item0, divider, item1, divider, item2,
            // with items at positions 0, 2 and 4.
            if (i < horizontal.size() - 1) {
                list.add(new Divider("verticalDivider", DividerType.regular, sectionId, i));
            }
        }

        // A null handler restores to the first item.
        int savedPosition = (handler != null) ? handler.getScrollPosition(RVType.SPECIAL_PROJECTS) : 0;

        // For example, a saved index of 2 targets adapter position 4, and a negative saved value
        // maps to 0.
        int targetPos = Math.max(0, savedPosition * 2);

        final int finalSavedReal = savedPosition;

        // The callback runs once the new list is applied, so the scroll targets the new positions.
        // It sets lastSavedRealPos so the idle event after the restore does not save the same
        // index again.
        specialProjectsAdapter.submitList(list, () -> {
            RecyclerView.LayoutManager lm = specialProjectsRecyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(targetPos, 0);
            }
            lastSavedRealPos = finalSavedReal;
        });
    }

    private void attachSaveOnIdle(HomePageFragmentHandler handler) {
        specialProjectsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                if (handler == null || snapHelper == null) return;

                // This is the child the snap helper settled on.
                View snap = snapHelper.findSnapView(rv.getLayoutManager());
                if (snap == null) return;

                int pos = rv.getChildAdapterPosition(snap);
                if (pos == RecyclerView.NO_POSITION) return;

                // Integer division maps an item at position 4 to index 2 and a divider at position
                // 3 to index 1.
                int realPos = pos / 2;
                if (realPos == lastSavedRealPos) return;
                lastSavedRealPos = realPos;

                handler.saveScrollPosition(RVType.SPECIAL_PROJECTS, realPos);
            }
        });
    }
}
