/*
 * Wraps the teaser_regular_small layout: six text views, an image and a View divider under a
 * ConstraintLayout root. inflate always inflates without attaching, adds the root to the parent
 * itself when asked, and passes it to bind. bind resolves all eight children by id and builds the
 * instance, or throws naming the first id it could not find. The fields are final and set once, so
 * a binding stays tied to the views of the root it was built from.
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
 * Holds the views of the teaser_regular_small layout.
 */
public final class TeaserRegularSmallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView authorAndDate;

  @NonNull
  public final TextView caption;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView flach;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView outBrainPaid;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private TeaserRegularSmallBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorAndDate, @NonNull TextView caption, @NonNull View divider, @NonNull TextView flach, @NonNull ImageView image, @NonNull TextView outBrainPaid, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.authorAndDate = authorAndDate;
    this.caption = caption;
    this.divider = divider;
    this.flach = flach;
    this.image = image;
    this.outBrainPaid = outBrainPaid;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserRegularSmallBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is inflated detached and without parent-derived layout parameters;
    // the caller has to place it in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserRegularSmallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, and parent is only used for layout
    // parameters. The addView below does the attaching, which needs a non-null parent.
    View root = inflater.inflate(R.layout.teaser_regular_small, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserRegularSmallBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup must succeed for the constructor to run. If author_and_date and caption are
    // found but divider is not, the break leaves id as R.id.divider and the message ends with
    // id/divider.
    missingId: {
      id = R.id.author_and_date;
      TextView authorAndDate = ViewBindings.findChildViewById(rootView, id);
      if (authorAndDate == null) {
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

      id = R.id.out_brain_paid;
      TextView outBrainPaid = ViewBindings.findChildViewById(rootView, id);
      if (outBrainPaid == null) {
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

      return new TeaserRegularSmallBinding((ConstraintLayout) rootView, authorAndDate, caption, divider, flach, image, outBrainPaid, subtitle, title);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
