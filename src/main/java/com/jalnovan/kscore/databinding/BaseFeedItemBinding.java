/*
 * Binds the base_feed_item layout, whose root FrameLayout is the only view it exposes. There are
 * no child lookups, so bind only checks and casts the root that inflate produced.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalnovan.kscore.R;

public final class BaseFeedItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private BaseFeedItemBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to the addView below, where a true flag with a null parent throws.
    View root = inflater.inflate(R.layout.base_feed_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFeedItemBinding bind(@NonNull View rootView) {
    // The explicit check gives a named exception, since there is no child lookup that would fail
    // first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException when the root is any other view type.
    return new BaseFeedItemBinding((FrameLayout) rootView);
  }
}
