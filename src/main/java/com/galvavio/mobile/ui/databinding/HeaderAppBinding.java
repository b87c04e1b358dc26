/*
 * Binds the header_app layout: a ConstraintLayout root holding a logo image, a back image and a
 * channel title text, looked up by id in that order. It works on its own through inflate, or
 * nested inside other bindings, as FragmentSettingsBinding does with its included header.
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
 * Holds the views of the header_app layout.
 */
public final class HeaderAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView channelTitle;

  private HeaderAppBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView appLogo, @NonNull ImageView back, @NonNull TextView channelTitle) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.back = back;
    this.channelTitle = channelTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderAppBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not applied and the view is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderAppBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id set to the missing view's id; reaching the return
    // means all three views were found.
    missingId: {
      id = R.id.appLogo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.channelTitle;
      TextView channelTitle = ViewBindings.findChildViewById(rootView, id);
      if (channelTitle == null) {
        break missingId;
      }

      return new HeaderAppBinding((ConstraintLayout) rootView, appLogo, back, channelTitle);
    }
    // Turns the numeric id into its resource name, for example one ending in id/back, so the
    // exception message names the view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
