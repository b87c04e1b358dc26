/*
 * Inflates the fragment_home_page layout and resolves its required views into typed final fields,
 * so callers can reach them without calling findViewById. Both inflate overloads end in bind,
 * which looks up each ID in a fixed order under the root and wraps the included placeholder layout
 * in a binding of its own. A missing view stops construction with an exception naming that ID.
 * Once an instance is built its fields never change, and getRoot returns the outer
 * ConstraintLayout.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public final class FragmentHomePageBinding implements ViewBinding {
  /**
   * The layout root itself rather than one of the looked-up children; it is exposed only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomMiniPlayerControls;

  @NonNull
  public final ImageView closeMiniPlayerButton;

  @NonNull
  public final ConstraintLayout hpAdContainer;

  /**
   * Holds a nested binding for an included layout instead of a View, so the views inside that
   * include are reached through this binding's own fields.
   */
  @NonNull
  public final TeaserPlaceholderBigBinding hpPlaceholder;

  @NonNull
  public final KsPlayerView ksMiniPlayerView;

  @NonNull
  public final ConstraintLayout miniPlayerContainer;

  /**
   * A ConstraintLayout Group, so changing its visibility applies to the views it references in the
   * layout rather than to a view of its own.
   */
  @NonNull
  public final Group miniPlayerGroup;

  @NonNull
  public final ImageView miniPlayerLiveButton;

  @NonNull
  public final ImageView miniPlayerLiveImage;

  @NonNull
  public final TextView noDataView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView refresh;

  @NonNull
  public final ImageView soundButton;

  @NonNull
  public final FrameLayout stickyBannerContainer;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * Private, so only bind creates instances, and it does so only after every lookup has succeeded;
   * as a result no field is ever null.
   */
  private FragmentHomePageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomMiniPlayerControls,
      @NonNull ImageView closeMiniPlayerButton, @NonNull ConstraintLayout hpAdContainer,
      @NonNull TeaserPlaceholderBigBinding hpPlaceholder, @NonNull KsPlayerView ksMiniPlayerView,
      @NonNull ConstraintLayout miniPlayerContainer, @NonNull Group miniPlayerGroup,
      @NonNull ImageView miniPlayerLiveButton, @NonNull ImageView miniPlayerLiveImage,
      @NonNull TextView noDataView, @NonNull RecyclerView recyclerView,
      @NonNull TextView refresh, @NonNull ImageView soundButton,
      @NonNull FrameLayout stickyBannerContainer,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.bottomMiniPlayerControls = bottomMiniPlayerControls;
    this.closeMiniPlayerButton = closeMiniPlayerButton;
    this.hpAdContainer = hpAdContainer;
    this.hpPlaceholder = hpPlaceholder;
    this.ksMiniPlayerView = ksMiniPlayerView;
    this.miniPlayerContainer = miniPlayerContainer;
    this.miniPlayerGroup = miniPlayerGroup;
    this.miniPlayerLiveButton = miniPlayerLiveButton;
    this.miniPlayerLiveImage = miniPlayerLiveImage;
    this.noDataView = noDataView;
    this.recyclerView = recyclerView;
    this.refresh = refresh;
    this.soundButton = soundButton;
    this.stickyBannerContainer = stickyBannerContainer;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root gets no layout params from a
   * container and is left detached.
   */
  @NonNull
  public static FragmentHomePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand afterwards, because
    // inflate(..., true) would return the parent instead of the layout root that bind needs. When
    // attachToParent is true, parent must be non-null, or addView is called on null.
    View root = inflater.inflate(R.layout.fragment_home_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomePageBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that after a break it still holds the ID that failed; the
    // message after the block relies on this.
    int id;
    // Labeled block: any break jumps past the return to the error path, so the code only leaves
    // the block normally through the successful return.
    missingId: {
      id = R.id.bottom_mini_player_controls;
      ConstraintLayout bottomMiniPlayerControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomMiniPlayerControls == null) {
        break missingId;
      }

      id = R.id.close_mini_player_button;
      ImageView closeMiniPlayerButton = ViewBindings.findChildViewById(rootView, id);
      if (closeMiniPlayerButton == null) {
        break missingId;
      }

      id = R.id.hp_ad_container;
      ConstraintLayout hpAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (hpAdContainer == null) {
        break missingId;
      }

      id = R.id.hp_placeholder;
      View hpPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (hpPlaceholder == null) {
        break missingId;
      }
      // The include's root is found by the include ID, and then the nested bind resolves the views
      // inside it. A failure inside that bind throws before any of the later lookups here run.
      TeaserPlaceholderBigBinding binding_hpPlaceholder = TeaserPlaceholderBigBinding.bind(hpPlaceholder);

      id = R.id.ks_mini_player_view;
      KsPlayerView ksMiniPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ksMiniPlayerView == null) {
        break missingId;
      }

      id = R.id.mini_player_container;
      ConstraintLayout miniPlayerContainer = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerContainer == null) {
        break missingId;
      }

      id = R.id.mini_player_group;
      Group miniPlayerGroup = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerGroup == null) {
        break missingId;
      }

      id = R.id.mini_player_live_button;
      ImageView miniPlayerLiveButton = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerLiveButton == null) {
        break missingId;
      }

      id = R.id.mini_player_live_image;
      ImageView miniPlayerLiveImage = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerLiveImage == null) {
        break missingId;
      }

      id = R.id.noDataView;
      TextView noDataView = ViewBindings.findChildViewById(rootView, id);
      if (noDataView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh;
      TextView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.sound_button;
      ImageView soundButton = ViewBindings.findChildViewById(rootView, id);
      if (soundButton == null) {
        break missingId;
      }

      id = R.id.sticky_banner_container;
      FrameLayout stickyBannerContainer = ViewBindings.findChildViewById(rootView, id);
      if (stickyBannerContainer == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // rootView must actually be a ConstraintLayout, or this cast throws ClassCastException even
      // when every child was found.
      return new FragmentHomePageBinding((ConstraintLayout) rootView, bottomMiniPlayerControls,
          closeMiniPlayerButton, hpAdContainer, binding_hpPlaceholder, ksMiniPlayerView,
          miniPlayerContainer, miniPlayerGroup, miniPlayerLiveButton, miniPlayerLiveImage,
          noDataView, recyclerView, refresh, soundButton, stickyBannerContainer, swipeRefreshLayout);
    }
    // Only the first missing ID in lookup order is reported. For example, if both sound_button and
    // refresh are absent, id holds R.id.refresh and the message ends in "id/refresh", because
    // getResourceName returns the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
