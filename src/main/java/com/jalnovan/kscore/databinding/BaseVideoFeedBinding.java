/*
 * Binds the base_video_feed layout, whose children include a KsPlayerView alongside clickArea and
 * poster. bind checks clickArea, ksPlayerView and poster in that order and throws with the first
 * missing id. Otherwise it builds an instance whose fields are final and set once. The root
 * ConstraintLayout is reused as baseFeedContainer.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;
import com.jalnovan.kscore.ksplayer.view.KsPlayerView;

public final class BaseVideoFeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout baseFeedContainer;

  @NonNull
  public final View clickArea;

  /**
   * If a view of another class has this id in the layout, the generic lookup in bind fails with
   * ClassCastException at the assignment.
   */
  @NonNull
  public final KsPlayerView ksPlayerView;

  @NonNull
  public final ImageView poster;

  private BaseVideoFeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout baseFeedContainer, @NonNull View clickArea,
      @NonNull KsPlayerView ksPlayerView, @NonNull ImageView poster) {
    this.rootView = rootView;
    this.baseFeedContainer = baseFeedContainer;
    this.clickArea = clickArea;
    this.ksPlayerView = ksPlayerView;
    this.poster = poster;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseVideoFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseVideoFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.base_video_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseVideoFeedBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      ConstraintLayout baseFeedContainer = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      // The generic lookup infers KsPlayerView from the assignment, and a null result means no
      // descendant carries this id.
      id = R.id.ksPlayerView;
      KsPlayerView ksPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (ksPlayerView == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      return new BaseVideoFeedBinding((ConstraintLayout) rootView, baseFeedContainer, clickArea,
          ksPlayerView, poster);
    }
    // Reached only by a break, so id is always assigned here and names whichever of the three
    // lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
