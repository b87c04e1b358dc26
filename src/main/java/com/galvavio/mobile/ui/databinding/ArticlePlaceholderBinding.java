/*
 * Binds the article_placeholder layout, whose root must be a LinearLayout and is the only view it
 * keeps. inflate builds the view first; bind wraps one that already exists.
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

/**
 * Holds the views of the article_placeholder layout.
 */
public final class ArticlePlaceholderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ArticlePlaceholderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticlePlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ArticlePlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attach stays false so the root is added by hand only
    // when asked, and bind gets the same root either way. attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.article_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticlePlaceholderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ArticlePlaceholderBinding((LinearLayout) rootView);
  }
}
