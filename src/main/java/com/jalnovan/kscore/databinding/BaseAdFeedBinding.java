/*
 * Binds the base_ad_feed layout. inflate builds the view tree and hands it to bind, which looks up
 * each required child by id and throws with the first id that is absent. Otherwise bind stores the
 * views in final fields for callers to use directly. The root also serves as the container, so
 * rootView and baseFeedContainer refer to the same object, which getRoot returns.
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

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.jalnovan.kscore.R;

public final class BaseAdFeedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same instance as rootView, because bind casts the root instead of searching for a child.
   */
  @NonNull
  public final ConstraintLayout baseFeedContainer;

  @NonNull
  public final View clickArea;

  @NonNull
  public final MediaView feedAdView;

  @NonNull
  public final ImageView poster;

  @NonNull
  public final View topAdGrad;

  private BaseAdFeedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout baseFeedContainer, @NonNull View clickArea,
      @NonNull MediaView feedAdView, @NonNull ImageView poster, @NonNull View topAdGrad) {
    this.rootView = rootView;
    this.baseFeedContainer = baseFeedContainer;
    this.clickArea = clickArea;
    this.feedAdView = feedAdView;
    this.poster = poster;
    this.topAdGrad = topAdGrad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseAdFeedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to resolve the root's layout_ attributes
    // against, so those attributes are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseAdFeedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false and adds the view afterwards, so the parent only supplies
    // layout params. When attachToParent is true the parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.base_ad_feed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseAdFeedBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The cast throws ClassCastException if the layout root is not a ConstraintLayout, before
      // any child lookup runs.
      ConstraintLayout baseFeedContainer = (ConstraintLayout) rootView;

      id = R.id.clickArea;
      View clickArea = ViewBindings.findChildViewById(rootView, id);
      if (clickArea == null) {
        break missingId;
      }

      id = R.id.feedAdView;
      MediaView feedAdView = ViewBindings.findChildViewById(rootView, id);
      if (feedAdView == null) {
        break missingId;
      }

      id = R.id.poster;
      ImageView poster = ViewBindings.findChildViewById(rootView, id);
      if (poster == null) {
        break missingId;
      }

      id = R.id.topAdGrad;
      View topAdGrad = ViewBindings.findChildViewById(rootView, id);
      if (topAdGrad == null) {
        break missingId;
      }

      return new BaseAdFeedBinding((ConstraintLayout) rootView, baseFeedContainer, clickArea,
          feedAdView, poster, topAdGrad);
    }
    // id holds the last id tried, so the message names the first required view found missing. For
    // example, if poster is absent, the clickArea and feedAdView checks have passed and id is
    // R.id.poster.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
