/*
 * Finds a fixed set of child views of the player layout by id and keeps them as final fields, so
 * callers reach each view without a lookup of their own. inflate creates the layout and passes its
 * root to bind. bind checks every id in a fixed order, then either builds the holder or throws,
 * naming the first id it could not find. The root must be the layout's ConstraintLayout, because
 * bind casts it.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

/**
 * Holds the views of R.layout.ks_player_view. Once bind returns, every field is set and none is
 * null.
 */
public final class KsPlayerViewBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which ViewBinding requires.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adUI;

  @NonNull
  public final TextureView adsTextureView;

  @NonNull
  public final TextView castCaption;

  @NonNull
  public final View darken;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final AspectRatioFrameLayout itgContainer;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final ConstraintLayout pauseAd;

  @NonNull
  public final ImageView pauseAdImage;

  @NonNull
  public final TextView pauseAdSubtitle;

  @NonNull
  public final TextView pauseAdTitle;

  @NonNull
  public final AspectRatioFrameLayout surfaceContainer;

  @NonNull
  public final FrameLayout surfaceViewContainer;

  @NonNull
  public final FrameLayout videoBackGround;

  /**
   * Private, so bind is the only way to build an instance, and every view passed here has already
   * been checked for null.
   */
  private KsPlayerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adUI,
      @NonNull TextureView adsTextureView,
      @NonNull TextView castCaption,
      @NonNull View darken,
      @NonNull ImageView imageOverlay,
      @NonNull AspectRatioFrameLayout itgContainer,
      @NonNull ProgressBar loader,
      @NonNull ConstraintLayout pauseAd,
      @NonNull ImageView pauseAdImage,
      @NonNull TextView pauseAdSubtitle,
      @NonNull TextView pauseAdTitle,
      @NonNull AspectRatioFrameLayout surfaceContainer,
      @NonNull FrameLayout surfaceViewContainer,
      @NonNull FrameLayout videoBackGround) {
    this.rootView = rootView;
    this.adUI = adUI;
    this.adsTextureView = adsTextureView;
    this.castCaption = castCaption;
    this.darken = darken;
    this.imageOverlay = imageOverlay;
    this.itgContainer = itgContainer;
    this.loader = loader;
    this.pauseAd = pauseAd;
    this.pauseAdImage = pauseAdImage;
    this.pauseAdSubtitle = pauseAdSubtitle;
    this.pauseAdTitle = pauseAdTitle;
    this.surfaceContainer = surfaceContainer;
    this.surfaceViewContainer = surfaceViewContainer;
    this.videoBackGround = videoBackGround;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout parameters are not resolved against any container, and
   * nothing is attached.
   */
  @NonNull
  public static KsPlayerViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static KsPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build the root's layout parameters. Attaching is done by
    // hand below because inflating with attach set to true returns the parent, and bind needs the
    // layout's own root.
    View root = inflater.inflate(R.layout.ks_player_view, parent, false);
    // A caller passing attachToParent as true must also pass a parent, or addView is called on
    // null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the views under rootView. rootView itself is not searched.
   */
  @NonNull
  public static KsPlayerViewBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    // id is reassigned before each lookup, so after a break it holds the one that failed. When
    // several views are missing, the lookup order decides which is reported. For example, with
    // both loader and pauseAd absent, loader is named because it is checked first.
    missingId: {
      id = R.id.adUI;
      FrameLayout adUI = ViewBindings.findChildViewById(rootView, id);
      if (adUI == null) {
        break missingId;
      }

      id = R.id.adsTextureView;
      TextureView adsTextureView = ViewBindings.findChildViewById(rootView, id);
      if (adsTextureView == null) {
        break missingId;
      }

      id = R.id.castCaption;
      TextView castCaption = ViewBindings.findChildViewById(rootView, id);
      if (castCaption == null) {
        break missingId;
      }

      id = R.id.darken;
      View darken = ViewBindings.findChildViewById(rootView, id);
      if (darken == null) {
        break missingId;
      }

      id = R.id.imageOverlay;
      ImageView imageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.itgContainer;
      AspectRatioFrameLayout itgContainer = ViewBindings.findChildViewById(rootView, id);
      if (itgContainer == null) {
        break missingId;
      }

      id = R.id.loader;
      ProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.pauseAd;
      ConstraintLayout pauseAd = ViewBindings.findChildViewById(rootView, id);
      if (pauseAd == null) {
        break missingId;
      }

      id = R.id.pauseAdImage;
      ImageView pauseAdImage = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdImage == null) {
        break missingId;
      }

      id = R.id.pauseAdSubtitle;
      TextView pauseAdSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdSubtitle == null) {
        break missingId;
      }

      id = R.id.pauseAdTitle;
      TextView pauseAdTitle = ViewBindings.findChildViewById(rootView, id);
      if (pauseAdTitle == null) {
        break missingId;
      }

      id = R.id.surfaceContainer;
      AspectRatioFrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.surfaceViewContainer;
      FrameLayout surfaceViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceViewContainer == null) {
        break missingId;
      }

      id = R.id.videoBackGround;
      FrameLayout videoBackGround = ViewBindings.findChildViewById(rootView, id);
      if (videoBackGround == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The cast still throws ClassCastException
      // if rootView is not a ConstraintLayout.
      return new KsPlayerViewBinding((ConstraintLayout) rootView, adUI, adsTextureView, castCaption, darken, imageOverlay, itgContainer, loader, pauseAd, pauseAdImage, pauseAdSubtitle, pauseAdTitle, surfaceContainer, surfaceViewContainer, videoBackGround);
    }
    // Turns the numeric id into its full resource name in the "package:type/entry" form, so the
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so any caller that wants to recover must
    // catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
