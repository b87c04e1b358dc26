/*
 * Binds the fragment_feed layout by resolving eight required child views under a ConstraintLayout
 * root. Among them are the feed RecyclerView, a SwipeRefreshLayout, a FrameLayout container and
 * several skeleton views. inflate passes the new tree to bind, which checks the ids in a fixed
 * order and throws naming the first absent one. Unlike the feed bindings above, this one does not
 * expose the root under a second field.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

public final class FragmentFeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final FrameLayout feedFragmentContainer;

  @NonNull
  public final RecyclerView feedRecyclerView;

  /**
   * A ConstraintLayout Group draws nothing itself and sets the visibility of the views it
   * references.
   */
  @NonNull
  public final Group feedSkeleton;

  @NonNull
  public final ImageView imageSkeleton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final View skeletonBG;

  /**
   * Resolved by id like the rest, so the refresh layout sits below the root and is not the root
   * itself.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentFeedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull FrameLayout feedFragmentContainer, @NonNull RecyclerView feedRecyclerView,
      @NonNull Group feedSkeleton, @NonNull ImageView imageSkeleton, @NonNull ImageView logo,
      @NonNull View skeletonBG, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.back = back;
    this.feedFragmentContainer = feedFragmentContainer;
    this.feedRecyclerView = feedRecyclerView;
    this.feedSkeleton = feedSkeleton;
    this.imageSkeleton = imageSkeleton;
    this.logo = logo;
    this.skeletonBG = skeletonBG;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so when attachToParent is true the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.fragment_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFeedBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Ids are checked in field order, from back through swipe_refresh_layout. If both back and
      // logo are missing, the error names back.
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.feed_fragment_container;
      FrameLayout feedFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedFragmentContainer == null) {
        break missingId;
      }

      id = R.id.feed_recycler_view;
      RecyclerView feedRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (feedRecyclerView == null) {
        break missingId;
      }

      // Group is a View subclass, so the lookup can return it like any other child.
      id = R.id.feedSkeleton;
      Group feedSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (feedSkeleton == null) {
        break missingId;
      }

      id = R.id.imageSkeleton;
      ImageView imageSkeleton = ViewBindings.findChildViewById(rootView, id);
      if (imageSkeleton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.skeletonBG;
      View skeletonBG = ViewBindings.findChildViewById(rootView, id);
      if (skeletonBG == null) {
        break missingId;
      }

      // findChildViewById searches inside each of the root's children, so nested views are found
      // but the root's own id is never matched.
      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups pass. A root that is not a ConstraintLayout
      // but has every child present fails with ClassCastException instead of the missing-view
      // message.
      return new FragmentFeedBinding((ConstraintLayout) rootView, back, feedFragmentContainer,
          feedRecyclerView, feedSkeleton, imageSkeleton, logo, skeletonBG, swipeRefreshLayout);
    }
    // The resource name comes straight from the layout ids, so mixed naming such as
    // feed_recycler_view and feedSkeleton appears verbatim in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
