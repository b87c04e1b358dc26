/*
 * Inflates the fragment_lobby layout and binds its list together with two included layouts, a
 * header and a placeholder, each wrapped in its own binding. inflate leads into bind, which checks
 * the IDs in a fixed order and fails on the first one it cannot find; getRoot returns the outer
 * ConstraintLayout.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class FragmentLobbyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding for the included header rather than a View; the header's own views are
   * reached through its fields.
   */
  @NonNull
  public final HeaderAppBinding recommendedDetailsHeader;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ArticlePlaceholderBinding skeleton;

  private FragmentLobbyBinding(@NonNull ConstraintLayout rootView,
      @NonNull HeaderAppBinding recommendedDetailsHeader, @NonNull RecyclerView recyclerView,
      @NonNull ArticlePlaceholderBinding skeleton) {
    this.rootView = rootView;
    this.recommendedDetailsHeader = recommendedDetailsHeader;
    this.recyclerView = recyclerView;
    this.skeleton = skeleton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLobbyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLobbyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root itself, then adds it by
    // hand; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_lobby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLobbyBinding bind(@NonNull View rootView) {
    // Each lookup assigns id first, so a break leaves the failing ID here for the error message.
    int id;
    missingId: {
      id = R.id.recommended_details_header;
      View recommendedDetailsHeader = ViewBindings.findChildViewById(rootView, id);
      if (recommendedDetailsHeader == null) {
        break missingId;
      }
      // Any exception from the header's own bind propagates before recyclerView is even checked.
      HeaderAppBinding binding_recommendedDetailsHeader = HeaderAppBinding.bind(recommendedDetailsHeader);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.skeleton;
      View skeleton = ViewBindings.findChildViewById(rootView, id);
      if (skeleton == null) {
        break missingId;
      }
      ArticlePlaceholderBinding binding_skeleton = ArticlePlaceholderBinding.bind(skeleton);

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new FragmentLobbyBinding((ConstraintLayout) rootView, binding_recommendedDetailsHeader,
          recyclerView, binding_skeleton);
    }
    // For example, when only skeleton is missing, id equals R.id.skeleton and the message ends
    // with "id/skeleton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
