/*
 * Gives typed, non-null access to the eighteen named views of the feed_item layout and to its
 * ConstraintLayout root. Control enters through inflate, which builds the view tree and hands it
 * to bind, or directly through bind for a tree inflated elsewhere. bind resolves every id in a
 * fixed order and reaches the private constructor only after all are found; otherwise it throws,
 * naming the first id it could not find.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class FeedItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView authorText;

  @NonNull
  public final ImageView bottomGrad;

  @NonNull
  public final ReadMoreClickableTextView description;

  @NonNull
  public final TextView duration;

  /**
   * externalUrl is the only Button here; if the layout declares it as another view type, bind
   * throws ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final Button externalUrl;

  @NonNull
  public final ImageView firstAuthorImage;

  @NonNull
  public final ImageView maskBg;

  @NonNull
  public final ImageView muteUnmute;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final TextView position;

  @NonNull
  public final SeekBar progressBar;

  @NonNull
  public final TextView promoTag;

  @NonNull
  public final ImageView secondAuthorImage;

  @NonNull
  public final ImageView share;

  @NonNull
  public final TextView slash;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView topGrad;

  /**
   * Parameter order mirrors the field order and the lookup order in bind, so adding a view means
   * updating the field, this signature, the lookup and the return call together.
   */
  private FeedItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView authorText,
      @NonNull ImageView bottomGrad, @NonNull ReadMoreClickableTextView description,
      @NonNull TextView duration, @NonNull Button externalUrl, @NonNull ImageView firstAuthorImage,
      @NonNull ImageView maskBg, @NonNull ImageView muteUnmute, @NonNull ImageView playIcon,
      @NonNull TextView position, @NonNull SeekBar progressBar, @NonNull TextView promoTag,
      @NonNull ImageView secondAuthorImage, @NonNull ImageView share, @NonNull TextView slash,
      @NonNull TextView timeText, @NonNull TextView title, @NonNull ImageView topGrad) {
    this.rootView = rootView;
    this.authorText = authorText;
    this.bottomGrad = bottomGrad;
    this.description = description;
    this.duration = duration;
    this.externalUrl = externalUrl;
    this.firstAuthorImage = firstAuthorImage;
    this.maskBg = maskBg;
    this.muteUnmute = muteUnmute;
    this.playIcon = playIcon;
    this.position = position;
    this.progressBar = progressBar;
    this.promoTag = promoTag;
    this.secondAuthorImage = secondAuthorImage;
    this.share = share;
    this.slash = slash;
    this.timeText = timeText;
    this.title = title;
    this.topGrad = topGrad;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attach, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.feed_item, parent, false);
    // attachToParent true with a null parent fails at addView, so pass a parent whenever
    // attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the feed_item root because inflate was called with attach false; with attach
    // true, inflate would have returned parent instead, and bind would search and cast the wrong
    // view.
    return bind(root);
  }

  @NonNull
  public static FeedItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // Eighteen lookups run top to bottom; a break leaves id at the failing one, and only a full
    // pass reaches the return. For example, a layout lacking share but holding every earlier view
    // breaks with id equal to R.id.share and never checks slash, timeText, title or topGrad.
    missingId: {
      id = R.id.author_text;
      TextView authorText = ViewBindings.findChildViewById(rootView, id);
      if (authorText == null) {
        break missingId;
      }

      id = R.id.bottom_grad;
      ImageView bottomGrad = ViewBindings.findChildViewById(rootView, id);
      if (bottomGrad == null) {
        break missingId;
      }

      id = R.id.description;
      ReadMoreClickableTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.externalUrl;
      Button externalUrl = ViewBindings.findChildViewById(rootView, id);
      if (externalUrl == null) {
        break missingId;
      }

      id = R.id.first_author_image;
      ImageView firstAuthorImage = ViewBindings.findChildViewById(rootView, id);
      if (firstAuthorImage == null) {
        break missingId;
      }

      id = R.id.mask_bg;
      ImageView maskBg = ViewBindings.findChildViewById(rootView, id);
      if (maskBg == null) {
        break missingId;
      }

      id = R.id.mute_unmute;
      ImageView muteUnmute = ViewBindings.findChildViewById(rootView, id);
      if (muteUnmute == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      SeekBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.promo_tag;
      TextView promoTag = ViewBindings.findChildViewById(rootView, id);
      if (promoTag == null) {
        break missingId;
      }

      id = R.id.second_author_image;
      ImageView secondAuthorImage = ViewBindings.findChildViewById(rootView, id);
      if (secondAuthorImage == null) {
        break missingId;
      }

      id = R.id.share;
      ImageView share = ViewBindings.findChildViewById(rootView, id);
      if (share == null) {
        break missingId;
      }

      id = R.id.slash;
      TextView slash = ViewBindings.findChildViewById(rootView, id);
      if (slash == null) {
        break missingId;
      }

      id = R.id.time_text;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_grad;
      ImageView topGrad = ViewBindings.findChildViewById(rootView, id);
      if (topGrad == null) {
        break missingId;
      }

      // The lookups above do not check the root's own type, so a layout whose root is another
      // ViewGroup passes every child lookup and then throws ClassCastException at this cast.
      return new FeedItemBinding((ConstraintLayout) rootView, authorText, bottomGrad, description,
          duration, externalUrl, firstAuthorImage, maskBg, muteUnmute, playIcon, position,
          progressBar, promoTag, secondAuthorImage, share, slash, timeText, title, topGrad);
    }
    // Reached only through a break, with id set to the failing lookup, and turns that id into its
    // readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning a partial binding keeps every public field non-null for
    // callers.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
