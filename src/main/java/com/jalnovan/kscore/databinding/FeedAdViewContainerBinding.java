/*
 * Binds the feed_ad_view_container layout, a ConstraintLayout root holding one MediaView from the
 * mobile ads SDK. inflate feeds the tree to bind, which performs the single feedAdView lookup and
 * throws with that id's name if it is absent.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.libraries.ads.mobile.sdk.nativead.MediaView;
import com.jalnovan.kscore.R;

public final class FeedAdViewContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Alias of rootView under the layout's own id name; both fields point to one object.
   */
  @NonNull
  public final ConstraintLayout adViewRoot;

  @NonNull
  public final MediaView feedAdView;

  private FeedAdViewContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout adViewRoot, @NonNull MediaView feedAdView) {
    this.rootView = rootView;
    this.adViewRoot = adViewRoot;
    this.feedAdView = feedAdView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedAdViewContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedAdViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens after inflation through addView, so a true flag with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.feed_ad_view_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedAdViewContainerBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // A root that is not a ConstraintLayout fails here with ClassCastException, not with the
      // missing-view message.
      ConstraintLayout adViewRoot = (ConstraintLayout) rootView;

      id = R.id.feedAdView;
      MediaView feedAdView = ViewBindings.findChildViewById(rootView, id);
      if (feedAdView == null) {
        break missingId;
      }

      return new FeedAdViewContainerBinding((ConstraintLayout) rootView, adViewRoot, feedAdView);
    }
    // With only one lookup, id can only be R.id.feedAdView at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
