/*
 * Wraps the teaser_regular_big_over_text layout: four text views, an image and a plain View
 * divider, held as public final fields under a ConstraintLayout root. inflate inflates the layout,
 * adds it to a parent when asked, then calls bind. bind finds the six children by id in a fixed
 * order and fails on the first one missing.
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
 * Holds the views of the teaser_regular_big_over_text layout.
 */
public final class TeaserRegularBigOverTextBinding implements ViewBinding {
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
  public final View textDevider;

  @NonNull
  public final TextView title;

  private TeaserRegularBigOverTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull TextView date, @NonNull TextView flach, @NonNull ImageView image, @NonNull View textDevider, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.date = date;
    this.flach = flach;
    this.image = image;
    this.textDevider = textDevider;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserRegularBigOverTextBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's own layout attributes from the XML are not turned into layout
    // parameters, and the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserRegularBigOverTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.teaser_regular_big_over_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserRegularBigOverTextBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, and a break skips the constructor so the code after
    // the block reports that id. The order author, date, flach, image, text_devider, title decides
    // which name is reported when several are missing.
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

      id = R.id.text_devider;
      // text_devider is looked up as a plain View, so any view type under that id is accepted.
      View textDevider = ViewBindings.findChildViewById(rootView, id);
      if (textDevider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Runs only once all six children are found; the cast throws ClassCastException if the root
      // is not a ConstraintLayout.
      return new TeaserRegularBigOverTextBinding((ConstraintLayout) rootView, author, date, flach, image, textDevider, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
