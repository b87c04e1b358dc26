/*
 * Binds regular_special_item, a ConstraintLayout card with author, date and title TextViews, an
 * image and a video-indicator ImageView. bind looks up each child by id in a fixed order and
 * constructs the binding only when every lookup succeeds, so all public fields are non-null on any
 * returned instance. The root is exposed twice, as getRoot() and as specialItemContainer, and both
 * reference the same object. The inflate overloads create the tree from the layout and delegate to
 * bind.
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

public final class RegularSpecialItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView specialItemAuthor;

  /**
   * Holds the root ConstraintLayout itself, not a separate child, so changes made through it also
   * apply to getRoot().
   */
  @NonNull
  public final ConstraintLayout specialItemContainer;

  @NonNull
  public final TextView specialItemDate;

  @NonNull
  public final ImageView specialItemImage;

  @NonNull
  public final TextView specialItemTitle;

  @NonNull
  public final ImageView specialItemVideoIndicator;

  private RegularSpecialItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView specialItemAuthor, @NonNull ConstraintLayout specialItemContainer,
      @NonNull TextView specialItemDate, @NonNull ImageView specialItemImage,
      @NonNull TextView specialItemTitle, @NonNull ImageView specialItemVideoIndicator) {
    this.rootView = rootView;
    this.specialItemAuthor = specialItemAuthor;
    this.specialItemContainer = specialItemContainer;
    this.specialItemDate = specialItemDate;
    this.specialItemImage = specialItemImage;
    this.specialItemTitle = specialItemTitle;
    this.specialItemVideoIndicator = specialItemVideoIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegularSpecialItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegularSpecialItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the inflated root; when attachToParent is true the
    // view is added afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.regular_special_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegularSpecialItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run author, date, image, title, indicator; the first one that returns null breaks
    // out with id still set to it, so a layout lacking both date and title reports only date.
    missingId: {
      id = R.id.special_item_author;
      TextView specialItemAuthor = ViewBindings.findChildViewById(rootView, id);
      if (specialItemAuthor == null) {
        break missingId;
      }

      // The container needs no lookup because it is the root; this cast fails with
      // ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout specialItemContainer = (ConstraintLayout) rootView;

      id = R.id.special_item_date;
      TextView specialItemDate = ViewBindings.findChildViewById(rootView, id);
      if (specialItemDate == null) {
        break missingId;
      }

      id = R.id.special_item_image;
      ImageView specialItemImage = ViewBindings.findChildViewById(rootView, id);
      if (specialItemImage == null) {
        break missingId;
      }

      id = R.id.special_item_title;
      TextView specialItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (specialItemTitle == null) {
        break missingId;
      }

      id = R.id.special_item_video_indicator;
      ImageView specialItemVideoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (specialItemVideoIndicator == null) {
        break missingId;
      }

      return new RegularSpecialItemBinding((ConstraintLayout) rootView, specialItemAuthor,
          specialItemContainer, specialItemDate, specialItemImage, specialItemTitle,
          specialItemVideoIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
