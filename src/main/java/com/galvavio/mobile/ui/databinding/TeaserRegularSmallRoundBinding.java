/*
 * Wraps the teaser_regular_small_round layout: author, caption and title text views, an image and
 * a View divider, all under a ConstraintLayout root. inflate inflates the layout, adds it to the
 * given parent when asked, and passes the root to bind. bind finds the five children by id in
 * order and calls the private constructor only when all of them exist.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the teaser_regular_small_round layout.
 */
public final class TeaserRegularSmallRoundBinding implements ViewBinding {
  /**
   * The root handed to bind; getRoot returns it, and it is the view that inflate adds to the
   * parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView caption;

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  private TeaserRegularSmallRoundBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull TextView caption, @NonNull View divider, @NonNull ImageView image, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.caption = caption;
    this.divider = divider;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserRegularSmallRoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserRegularSmallRoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached. When attachToParent is true the root is added with addView, which
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.teaser_regular_small_round, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserRegularSmallRoundBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out with id still set to that view's id. For example, a layout
    // lacking only image reaches the throw with id equal to R.id.image, after author, caption and
    // divider were found.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.caption;
      TextView caption = ViewBindings.findChildViewById(rootView, id);
      if (caption == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TeaserRegularSmallRoundBinding((ConstraintLayout) rootView, author, caption, divider, image, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
