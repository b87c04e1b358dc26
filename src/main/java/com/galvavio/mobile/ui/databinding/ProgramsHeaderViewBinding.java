/*
 * Gives typed access to the programs_header_view layout: a FrameLayout root with an ImageView
 * image and a CustomTextView title. inflate creates the views and forwards to bind, which resolves
 * both children in order and builds the binding only when each one is found.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;
import com.galvavio.mobile.ui.customViews.CustomTextView;

public final class ProgramsHeaderViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CustomTextView title;

  private ProgramsHeaderViewBinding(@NonNull FrameLayout rootView, @NonNull ImageView image,
      @NonNull CustomTextView title) {
    this.rootView = rootView;
    this.image = image;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramsHeaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramsHeaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.programs_header_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramsHeaderViewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump past the return to a single error path; id
    // holds whichever lookup failed, so a missing image is reported before title is even searched.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      CustomTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ProgramsHeaderViewBinding((FrameLayout) rootView, image, title);
    }
    // getResourceName turns the int id into its resource name so the exception names the absent
    // view; for example, a layout lacking title yields a message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
