/*
 * Binds the views of lobby_special_projects_section to typed fields under a ConstraintLayout root:
 * a right icon, a title with its background view, and a RecyclerView. The inflate overloads build
 * the tree and pass it to bind. bind looks up the four children in a fixed order and builds the
 * immutable binding only when all are present. The first child not found ends bind with a
 * NullPointerException that carries its resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * View binding for the lobby special projects section layout.
 */
public final class LobbySpecialProjectsSectionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView specialProjectRightIcon;

  @NonNull
  public final TextView specialProjectTitle;

  @NonNull
  public final View specialProjectTitleBackground;

  @NonNull
  public final RecyclerView specialProjectsRecyclerView;

  /**
   * Only bind calls this, after all four lookups have succeeded.
   */
  private LobbySpecialProjectsSectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView specialProjectRightIcon, @NonNull TextView specialProjectTitle,
      @NonNull View specialProjectTitleBackground,
      @NonNull RecyclerView specialProjectsRecyclerView) {
    this.rootView = rootView;
    this.specialProjectRightIcon = specialProjectRightIcon;
    this.specialProjectTitle = specialProjectTitle;
    this.specialProjectTitleBackground = specialProjectTitleBackground;
    this.specialProjectsRecyclerView = specialProjectsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LobbySpecialProjectsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LobbySpecialProjectsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only supplies layout params here; attaching happens below, so
    // bind receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.lobby_special_projects_section, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LobbySpecialProjectsSectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.special_project_right_icon;
      ImageView specialProjectRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (specialProjectRightIcon == null) {
        // On a miss, control leaves the block with id naming that view. For example, a missing
        // title leaves id equal to R.id.special_project_title after the right icon was found.
        break missingId;
      }

      id = R.id.special_project_title;
      TextView specialProjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (specialProjectTitle == null) {
        break missingId;
      }

      id = R.id.special_project_title_background;
      View specialProjectTitleBackground = ViewBindings.findChildViewById(rootView, id);
      if (specialProjectTitleBackground == null) {
        break missingId;
      }

      id = R.id.special_projects_recycler_view;
      RecyclerView specialProjectsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (specialProjectsRecyclerView == null) {
        break missingId;
      }

      // Unlike the shorts section, no field is bound to the root itself. A root that is not a
      // ConstraintLayout passes every lookup and fails only at this cast.
      return new LobbySpecialProjectsSectionBinding((ConstraintLayout) rootView,
          specialProjectRightIcon, specialProjectTitle, specialProjectTitleBackground,
          specialProjectsRecyclerView);
    }
    // getResourceName turns the numeric id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
