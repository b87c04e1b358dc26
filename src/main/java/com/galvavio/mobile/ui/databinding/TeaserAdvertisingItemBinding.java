/*
 * Wraps an advertising teaser item with a divider, a flach text, an image and a title inside a
 * ConstraintLayout. inflate builds the tree, and bind resolves the four children in the order
 * divider, flach, image, title. Only when all four are found does it return a binding that never
 * changes. Unlike ItemAdvertisingTeaserBinding, it has a divider and no advertiser name field.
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
 * Holds the views of the teaser_advertising_item layout.
 */
public final class TeaserAdvertisingItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as a plain View, so only View-level calls such as setVisibility are available without a
   * cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView flach;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  /**
   * Stores the references that bind found. Because the constructor is private, every instance has
   * passed the null checks in bind.
   */
  private TeaserAdvertisingItemBinding(@NonNull ConstraintLayout rootView, @NonNull View divider, @NonNull TextView flach, @NonNull ImageView image, @NonNull TextView title) {
    this.rootView = rootView;
    this.divider = divider;
    this.flach = flach;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserAdvertisingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserAdvertisingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params here. Attachment is handled by the check below.
    View root = inflater.inflate(R.layout.teaser_advertising_item, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserAdvertisingItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // divider is looked up first, so when it is missing the message names divider regardless of
      // what else is absent.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.flach;
      TextView flach = ViewBindings.findChildViewById(rootView, id);
      if (flach == null) {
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

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new TeaserAdvertisingItemBinding((ConstraintLayout) rootView, divider, flach, image, title);
    }
    // Reached only after a break, with id naming the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
