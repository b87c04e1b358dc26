/*
 * Binds seek_bar_dots, a layout whose LinearLayout root is its only exposed view, so the binding
 * just hands that root back through getRoot.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvavio.mobile.ui.R;

public final class SeekBarDotsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SeekBarDotsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekBarDotsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekBarDotsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.seek_bar_dots, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekBarDotsBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, the null check is bind's only validation: a null root throws
    // NullPointerException with message rootView, and a root that is not a LinearLayout fails the
    // cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new SeekBarDotsBinding((LinearLayout) rootView);
  }
}
