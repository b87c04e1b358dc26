/*
 * Binds the views of the lobby_shorts_component_section layout to typed fields, so callers reach
 * them without their own lookups. Either inflate overload creates the view tree and hands it to
 * bind. bind resolves each child by id and builds the single immutable instance, and it can also
 * be called directly on a tree inflated elsewhere. The root serves both as rootView and as
 * nestedRecyclerViewLayout. A missing child stops construction with an exception naming that
 * child's resource id.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * View binding for the lobby shorts component section layout.
 */
public final class LobbyShortsComponentSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, since bind casts the root and passes it for both.
   */
  @NonNull
  public final ConstraintLayout nestedRecyclerViewLayout;

  @NonNull
  public final ImageView shortsComponentLeftIcon;

  @NonNull
  public final ImageView shortsComponentRightIcon;

  @NonNull
  public final TextView shortsComponentTitle;

  @NonNull
  public final View shortsComponentTitleBackground;

  @NonNull
  public final RecyclerView shortsRecyclerView;

  /**
   * Private, so instances come only from bind, after every child has been found non-null.
   */
  private LobbyShortsComponentSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout nestedRecyclerViewLayout, @NonNull ImageView shortsComponentLeftIcon,
      @NonNull ImageView shortsComponentRightIcon, @NonNull TextView shortsComponentTitle,
      @NonNull View shortsComponentTitleBackground, @NonNull RecyclerView shortsRecyclerView) {
    this.rootView = rootView;
    this.nestedRecyclerViewLayout = nestedRecyclerViewLayout;
    this.shortsComponentLeftIcon = shortsComponentLeftIcon;
    this.shortsComponentRightIcon = shortsComponentRightIcon;
    this.shortsComponentTitle = shortsComponentTitle;
    this.shortsComponentTitleBackground = shortsComponentTitleBackground;
    this.shortsRecyclerView = shortsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LobbyShortsComponentSectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LobbyShortsComponentSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets the parent supply layout params while addView below
    // does the attach. That way the returned root is the inflated layout and never the parent.
    View root = inflater.inflate(R.layout.lobby_shorts_component_section, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView cannot be called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LobbyShortsComponentSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // The root view must be a ConstraintLayout, otherwise this cast fails before any child
      // lookup runs.
      ConstraintLayout nestedRecyclerViewLayout = (ConstraintLayout) rootView;

      id = R.id.shorts_component_left_icon;
      ImageView shortsComponentLeftIcon = ViewBindings.findChildViewById(rootView, id);
      if (shortsComponentLeftIcon == null) {
        // break skips the constructor and leaves the block with id still set to the view that was
        // not found. For example, if only the right icon is missing, the left-icon lookup
        // succeeds, id holds R.id.shorts_component_right_icon, and the message names that
        // resource.
        break missingId;
      }

      id = R.id.shorts_component_right_icon;
      ImageView shortsComponentRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (shortsComponentRightIcon == null) {
        break missingId;
      }

      id = R.id.shorts_component_title;
      TextView shortsComponentTitle = ViewBindings.findChildViewById(rootView, id);
      if (shortsComponentTitle == null) {
        break missingId;
      }

      id = R.id.shorts_component_title_background;
      View shortsComponentTitleBackground = ViewBindings.findChildViewById(rootView, id);
      if (shortsComponentTitleBackground == null) {
        break missingId;
      }

      id = R.id.shorts_recycler_view;
      RecyclerView shortsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (shortsRecyclerView == null) {
        break missingId;
      }

      return new LobbyShortsComponentSectionBinding((ConstraintLayout) rootView,
          nestedRecyclerViewLayout, shortsComponentLeftIcon, shortsComponentRightIcon,
          shortsComponentTitle, shortsComponentTitleBackground, shortsRecyclerView);
    }
    // Reached only through a break, so id is the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
