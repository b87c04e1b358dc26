/*
 * Binds the base_static_ad_feed layout, which holds a plain FrameLayout container where the other
 * ad feed binding holds a media view. inflate builds the tree and passes it to bind. bind resolves
 * clickArea, feedAdContainer and poster in that order and throws naming the first one absent. The
 * root ConstraintLayout is exposed both through getRoot and as baseFeedContainer.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

public final class BaseStaticAdFeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout baseFeedContainer;

  @NonNull
  public final View clickArea;

  /**
   * A plain FrameLayout found by id; what goes inside it is left to the caller.
   */
  @NonNull
  public final FrameLayout feedAdContainer;

  @NonNull
  public final ImageView poster;

  private BaseStaticAdFeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout baseFeedContainer, @NonNull View clickArea,
      @NonNull FrameLayout feedAdContainer, @NonNull ImageView poster) {
    this.rootView = rootView;
    this.baseFeedContainer = baseFeedContainer;
    this.clickArea = clickArea;
    this.feedAdContainer = feedAdContainer;
    this.poster = poster;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseStaticAdFeedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseStaticAdFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it. Attachment happens in
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.base_static_ad_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseStaticAdFeedBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The container needs no lookup because it is the root itself, cast to ConstraintLayout.
      ConstraintLayout baseFeedContainer = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.feedAdContainer;
      FrameLayout feedAdContainer = ViewBindings.findChildViewById(rootView, id);
      if (feedAdContainer == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      return new BaseStaticAdFeedBinding((ConstraintLayout) rootView, baseFeedContainer, clickArea,
          feedAdContainer, poster);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message. It
    // throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
