/*
 * Wraps a regular teaser row: author, date, flach, image, subtitle, title and a video indicator
 * inside a ConstraintLayout. Both inflate overloads end in bind, which resolves the seven children
 * one by one and stops at the first null. The result is a fixed set of references into the same
 * view tree, so changing a field's view changes what the row shows. Nothing here sets text or
 * images.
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
 * Holds the views of the item_regular_teaser layout.
 */
public final class ItemRegularTeaserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView flach;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  /**
   * Required like the other fields. Being last in the lookup order, a missing video_indicator is
   * reported only if the six earlier ids all resolved.
   */
  @NonNull
  public final ImageView videoIndicator;

  /**
   * Arguments are stored as given, because bind has already made sure none of them is null.
   */
  private ItemRegularTeaserBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull TextView date, @NonNull TextView flach, @NonNull ImageView image, @NonNull TextView subtitle, @NonNull TextView title, @NonNull ImageView videoIndicator) {
    this.rootView = rootView;
    this.author = author;
    this.date = date;
    this.flach = flach;
    this.image = image;
    this.subtitle = subtitle;
    this.title = title;
    this.videoIndicator = videoIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRegularTeaserBinding inflate(@NonNull LayoutInflater inflater) {
    // Behaves like the three-argument overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRegularTeaserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, supplies layout params. Attaching is deferred to the check below so that
    // bind always receives the inflated root itself.
    View root = inflater.inflate(R.layout.item_regular_teaser, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRegularTeaserBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup. For example, with date missing, author succeeds, id
    // becomes R.id.date, that lookup returns null, and the message names date.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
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

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_indicator;
      ImageView videoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (videoIndicator == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemRegularTeaserBinding((ConstraintLayout) rootView, author, date, flach, image, subtitle, title, videoIndicator);
    }
    // Reached only through break missingId, where id holds the id whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
