/*
 * Turns the feed_ad_item layout into a typed holder of its fourteen named child views plus the
 * ConstraintLayout root. Callers either inflate the layout through an inflate overload, which ends
 * in bind, or pass an already inflated root straight to bind. bind looks each view up by id in a
 * fixed order and builds the holder only when every lookup succeeds, so an instance never carries
 * a null view.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;
import com.jalnovan.kscore.feed.view.ReadMoreClickableTextView;

public final class FeedAdItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView advertiserLink;

  @NonNull
  public final View advertiserLinkPaddingsBottom;

  @NonNull
  public final View advertiserLinkPaddingsTop;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final ImageView contentBg;

  /**
   * Typed as ReadMoreClickableTextView rather than TextView, so if the layout's description view
   * is another type, the assignment in bind throws ClassCastException instead of the missing-view
   * exception.
   */
  @NonNull
  public final ReadMoreClickableTextView description;

  @NonNull
  public final TextView flach;

  @NonNull
  public final ImageView maskBg;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final TextView reporter;

  @NonNull
  public final ImageView reporterImage;

  @NonNull
  public final ImageView topGrad;

  @NonNull
  public final ImageView volumeButton;

  /**
   * Only reached from bind after every lookup returned non-null, which is what lets the NonNull
   * annotations on the fields hold.
   */
  private FeedAdItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView advertiserLink,
      @NonNull View advertiserLinkPaddingsBottom, @NonNull View advertiserLinkPaddingsTop,
      @NonNull ImageView arrow, @NonNull ImageView contentBg,
      @NonNull ReadMoreClickableTextView description, @NonNull TextView flach,
      @NonNull ImageView maskBg, @NonNull ImageView playIcon, @NonNull SeekBar progressBar,
      @NonNull TextView reporter, @NonNull ImageView reporterImage, @NonNull ImageView topGrad,
      @NonNull ImageView volumeButton) {
    this.rootView = rootView;
    this.advertiserLink = advertiserLink;
    this.advertiserLinkPaddingsBottom = advertiserLinkPaddingsBottom;
    this.advertiserLinkPaddingsTop = advertiserLinkPaddingsTop;
    this.arrow = arrow;
    this.contentBg = contentBg;
    this.description = description;
    this.flach = flach;
    this.maskBg = maskBg;
    this.playIcon = playIcon;
    this.progressBar = progressBar;
    this.reporter = reporter;
    this.reporterImage = reporterImage;
    this.topGrad = topGrad;
    this.volumeButton = volumeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedAdItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout parameters from a container; use the
    // three-argument overload when the view will live in a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedAdItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent with attach false, so parent only supplies layout parameters and
    // adding stays under attachToParent's control; this also makes inflate return the layout root
    // itself, which bind needs.
    View root = inflater.inflate(R.layout.feed_ad_item, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedAdItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out of this labelled block with id still holding the failing id; the
    // return is reached only when all fourteen lookups succeed. Lookups follow field order, so
    // with both arrow and flach absent the message names arrow.
    missingId: {
      id = R.id.advertiserLink;
      TextView advertiserLink = ViewBindings.findChildViewById(rootView, id);
      if (advertiserLink == null) {
        break missingId;
      }

      id = R.id.advertiserLinkPaddingsBottom;
      View advertiserLinkPaddingsBottom = ViewBindings.findChildViewById(rootView, id);
      if (advertiserLinkPaddingsBottom == null) {
        break missingId;
      }

      id = R.id.advertiserLinkPaddingsTop;
      View advertiserLinkPaddingsTop = ViewBindings.findChildViewById(rootView, id);
      if (advertiserLinkPaddingsTop == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      // Several layout ids are snake_case (content_bg, mask_bg, progress_bar, reporter_image,
      // top_grad) while the fields are camelCase, so renaming an id in the layout means changing
      // the matching R.id here.
      id = R.id.content_bg;
      ImageView contentBg = ViewBindings.findChildViewById(rootView, id);
      if (contentBg == null) {
        break missingId;
      }

      id = R.id.description;
      ReadMoreClickableTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.flach;
      TextView flach = ViewBindings.findChildViewById(rootView, id);
      if (flach == null) {
        break missingId;
      }

      id = R.id.mask_bg;
      ImageView maskBg = ViewBindings.findChildViewById(rootView, id);
      if (maskBg == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reporter;
      TextView reporter = ViewBindings.findChildViewById(rootView, id);
      if (reporter == null) {
        break missingId;
      }

      id = R.id.reporter_image;
      ImageView reporterImage = ViewBindings.findChildViewById(rootView, id);
      if (reporterImage == null) {
        break missingId;
      }

      id = R.id.top_grad;
      ImageView topGrad = ViewBindings.findChildViewById(rootView, id);
      if (topGrad == null) {
        break missingId;
      }

      id = R.id.volumeButton;
      ImageView volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; another root type passes
      // every child lookup and then throws ClassCastException here.
      return new FeedAdItemBinding((ConstraintLayout) rootView, advertiserLink,
          advertiserLinkPaddingsBottom, advertiserLinkPaddingsTop, arrow, contentBg, description,
          flach, maskBg, playIcon, progressBar, reporter, reporterImage, topGrad, volumeButton);
    }
    // getResourceName turns the int id into its full package:type/entry name, so a missing
    // progress_bar is reported by a name ending in id/progress_bar rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
