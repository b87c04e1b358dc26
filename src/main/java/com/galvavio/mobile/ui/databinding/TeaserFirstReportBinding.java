/*
 * Wraps a teaser with a title, a body text, a more text and a close image inside a
 * ConstraintLayout. Both inflate overloads end in bind, which resolves the four children in the
 * order body, close, more, title. It builds the binding only if all four exist. No listeners are
 * set here, so any behaviour for close or more has to be attached by callers.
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
 * Holds the views of the teaser_first_report layout.
 */
public final class TeaserFirstReportBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView body;

  /**
   * An ImageView, unlike the three TextView fields. bind fails with ClassCastException if the view
   * under this id has another type.
   */
  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView more;

  @NonNull
  public final TextView title;

  private TeaserFirstReportBinding(@NonNull ConstraintLayout rootView, @NonNull TextView body, @NonNull ImageView close, @NonNull TextView more, @NonNull TextView title) {
    this.rootView = rootView;
    this.body = body;
    this.close = close;
    this.more = more;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeaserFirstReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Calls the three-argument overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserFirstReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.teaser_first_report, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserFirstReportBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. For example, if body and close resolve but more does not, id
    // ends as R.id.more and the message names it.
    missingId: {
      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.more;
      TextView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new TeaserFirstReportBinding((ConstraintLayout) rootView, body, close, more, title);
    }
    // id is the failed lookup's id, turned into a readable resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
