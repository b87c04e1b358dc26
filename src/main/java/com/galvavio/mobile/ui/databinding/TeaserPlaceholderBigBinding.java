package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the teaser_placeholder_big layout. Its root carries the id rootView, so the
 * public rootView field is the root itself and the private root field is named rootView_.
 */
public final class TeaserPlaceholderBigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView_;

  @NonNull
  public final LinearLayout rootView;

  private TeaserPlaceholderBigBinding(@NonNull LinearLayout rootView_,
      @NonNull LinearLayout rootView) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static TeaserPlaceholderBigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TeaserPlaceholderBigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.teaser_placeholder_big, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeaserPlaceholderBigBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView is the root itself, not a child found by id.
    LinearLayout rootView_ = (LinearLayout) rootView;

    return new TeaserPlaceholderBigBinding(rootView_, rootView_);
  }
}
