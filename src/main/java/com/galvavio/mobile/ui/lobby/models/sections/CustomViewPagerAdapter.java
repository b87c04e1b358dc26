/*
 * Feeds lobby items into a RecyclerView through a diffing ListAdapter. One ItemManager maps each
 * item's lobby item type to an integer view type and later builds the holder for that number.
 * Binding resizes teaser holders relative to the screen width, then hands the item and the
 * fragment handler to the holder. Lists passed to the adapter are compared with DIFF_CALLBACK, so
 * only entries it reports as changed are rebound.
 */
package com.galvavio.mobile.ui.lobby.models.sections;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.galvavio.mobile.ui.customViews.CustomRecyclerViewHolder;
import com.galvavio.mobile.ui.helpers.Utils;
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler;
import com.galvavio.mobile.ui.lobby.models.items.Item;
import com.galvavio.mobile.ui.lobby.models.items.ItemManager;
import com.galvavio.mobile.ui.lobby.models.items.ItemType;
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserSpecialItem;
import com.galvavio.mobile.ui.lobby.models.teasers.TeaserVideoItem;

import org.jetbrains.annotations.NotNull;

public class CustomViewPagerAdapter extends ListAdapter<Item, CustomRecyclerViewHolder> {

    /**
     * Passed unchanged to every holder on bind.
     */
    private final HomePageFragmentHandler handler;
    /**
     * getItemViewType and onCreateViewHolder must use this same instance so a view type number
     * leads back to the matching holder.
     */
    private  final ItemManager itemManager;

    /**
     * Items count as the same entry when their lobby item types match; only then is
     * areContentsTheSame asked whether that entry must be rebound.
     */
    private static final DiffUtil.ItemCallback<Item> DIFF_CALLBACK = new DiffUtil.ItemCallback<Item>() {
        @Override
        public boolean areItemsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
            // Compare the lobby item types
            return oldItem.getLobbyItemType() == newItem.getLobbyItemType();
        }

        @Override
        public boolean areContentsTheSame(@NonNull Item oldItem, @NonNull Item newItem) {
            // Special teasers are compared by vcmId, title, date and author
            if (oldItem.getLobbyItemType().equals(ItemType.regularitemspecial) && newItem.getLobbyItemType().equals(ItemType.regularitemspecial)) {
                // Both items are cast to LobbyTeaser here, so a special-type item must be a
                // LobbyTeaser whose vcmId, title, date and author are non-null, or the comparison
                // throws.
                return ((LobbyTeaser) oldItem).getTeaserVcmId().equals(((LobbyTeaser) newItem).getTeaserVcmId()) &&
                        ((LobbyTeaser) oldItem).getTitle().equals(((LobbyTeaser) newItem).getTitle()) &&
                        ((LobbyTeaser) oldItem).getDate().equals(((LobbyTeaser) newItem).getDate()) &&
                        ((LobbyTeaser) oldItem).getAuthor().equals(((LobbyTeaser) newItem).getAuthor());
            }
            // Any other pair is unchanged only when it is the same item, so a resubmitted list
            // keeps its holders and a refreshed one rebinds them.
            return oldItem.equals(newItem);
        }
    };


    public CustomViewPagerAdapter(HomePageFragmentHandler handler) {
        super(DIFF_CALLBACK);
        this.handler = handler;
        this.itemManager = new ItemManager();
    }


   @NotNull
   @Override
   public CustomRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       return itemManager.getLobbyItemView(viewType, parent);
   }

   @Override
   public void onBindViewHolder(@NonNull CustomRecyclerViewHolder holder, int position) {
        // The holder's own params object is changed and set back, so its class stays the one the
        // parent created.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();

        if(holder instanceof TeaserVideoItem){
            // Width is truncated to an int: on a 1080 px screen a video teaser gets 864 px and a
            // special teaser 972 px, with the special teaser keeping its height.
            params.width = (int) (Utils.getScreenWidth(holder.itemView.getContext())*.80);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else if (holder instanceof TeaserSpecialItem){
            params.width = (int) (Utils.getScreenWidth(holder.itemView.getContext())*.90);
        }
        // Holders of any other type get their params set back unchanged.
        holder.itemView.setLayoutParams(params);



        // Data is bound only after sizing.
        holder.setViewResources(getCurrentList().get(position), handler);
    }

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemViewType(int position) {
       // The integer returned here is the viewType that onCreateViewHolder later receives.
       return itemManager.getItemViewType(getCurrentList().get(position).getLobbyItemType());
    }

    @Override
    public int getItemCount() {
        return getCurrentList().size();
    }
}
