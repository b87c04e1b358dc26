/*
 * Wraps the teaser_section_vertical layout: a background view, two image views and a title text
 * view under a ConstraintLayout root. inflate inflates the layout, adds it to the parent when
 * asked, and passes it to bind. bind finds the four children by id and throws an exception naming
 * the first one missing.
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
 * Holds the views of the teaser_section_vertical layout.
 */
public final class TeaserSectionVerticalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so image-specific calls on it need a cast.
   */
  @NonNull
  public final View backgroundImageView;

  @NonNull
  public final ImageView componentIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView title;

  private TeaserSectionVerticalBinding(@NonNull ConstraintLayout rootView, @NonNull View backgroundImageView, @NonNull ImageView componentIcon, @NonNull ImageView rightIcon, @NonNull TextView title) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.componentIcon = componentIcon;
    this.rightIcon = rightIcon;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserSectionVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserSectionVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and added via addView only when attachToParent is true,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.teaser_section_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserSectionVerticalBinding bind(@NonNull View rootView) {
    int id;
    // id records the lookup in progress. The order background_image_view, component_icon,
    // right_icon, title decides which id is reported when several are missing; with both icons
    // absent the message names component_icon.
    missingId: {
      id = R.id.background_image_view;
      View backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.component_icon;
      ImageView componentIcon = ViewBindings.findChildViewById(rootView, id);
      if (componentIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new TeaserSectionVerticalBinding((ConstraintLayout) rootView, backgroundImageView, componentIcon, rightIcon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
