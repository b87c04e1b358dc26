/*
 * Wraps an opinion teaser row that pairs an author name and an author image with a title in a
 * ConstraintLayout. inflate creates the view tree, and bind resolves the three children in the
 * order author, author_image, title. It builds the binding only if all three exist. Otherwise it
 * throws a NullPointerException that names the first missing id.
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
 * Holds the views of the item_opinion_round_teaser layout.
 */
public final class ItemOpinionRoundTeaserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final ImageView authorImage;

  @NonNull
  public final TextView title;

  /**
   * Reached only from bind, after every argument was found to be non-null.
   */
  private ItemOpinionRoundTeaserBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull ImageView authorImage, @NonNull TextView title) {
    this.rootView = rootView;
    this.author = author;
    this.authorImage = authorImage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOpinionRoundTeaserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOpinionRoundTeaserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given. The one-argument inflate passes null, so
    // the root then gets no params derived from a parent.
    View root = inflater.inflate(R.layout.item_opinion_round_teaser, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOpinionRoundTeaserBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      // author_image is checked second, so a layout that lacks both it and title reports
      // author_image.
      id = R.id.author_image;
      ImageView authorImage = ViewBindings.findChildViewById(rootView, id);
      if (authorImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws even though all the children
      // resolved.
      return new ItemOpinionRoundTeaserBinding((ConstraintLayout) rootView, author, authorImage, title);
    }
    // id still holds the failed lookup's id, which is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
