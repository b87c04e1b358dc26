/*
 * Binds the fragment_settings layout: a ComposeView for the settings content and an included
 * header that is in turn bound through HeaderAppBinding. One bind call therefore checks both
 * layouts and fails on the first view missing from either.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the fragment_settings layout.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView settingsCompose;

  /**
   * A nested binding rather than a view: the header's root and its logo, back and title views are
   * all reached through it.
   */
  @NonNull
  public final HeaderAppBinding settingsHeader;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ComposeView settingsCompose, @NonNull HeaderAppBinding settingsHeader) {
    this.rootView = rootView;
    this.settingsCompose = settingsCompose;
    this.settingsHeader = settingsHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.settings_compose;
      ComposeView settingsCompose = ViewBindings.findChildViewById(rootView, id);
      if (settingsCompose == null) {
        break missingId;
      }

      id = R.id.settings_header;
      // Looked up as a plain View because it is the root of an included layout;
      // HeaderAppBinding.bind then checks that root's three children and throws with their id if
      // one is missing.
      View settingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (settingsHeader == null) {
        break missingId;
      }
      HeaderAppBinding binding_settingsHeader = HeaderAppBinding.bind(settingsHeader);

      // Reached only after both lookups and the nested bind succeed; the root must be a
      // ConstraintLayout or the cast throws.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, settingsCompose, binding_settingsHeader);
    }
    // id still holds the last id tried, so the message names the first view found missing in this
    // layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
