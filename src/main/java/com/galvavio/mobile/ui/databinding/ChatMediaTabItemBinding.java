/*
 * Binds the chat_media_tab_item layout to typed view references. Both inflate overloads build the
 * view tree from that layout and pass its root to bind. bind looks up thirteen child views by id
 * and wraps them, with the root, in a holder whose fields are all final. Callers can also call
 * bind directly on a tree inflated elsewhere, so bind alone decides whether a binding can exist
 * for a given tree.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class ChatMediaTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bg;

  @NonNull
  public final TextView content;

  @NonNull
  public final ImageView imgSpace;

  @NonNull
  public final ImageView media;

  @NonNull
  public final ImageView play;

  @NonNull
  public final Button readMore;

  @NonNull
  public final TextView reporter;

  @NonNull
  public final ImageView reporterImage;

  @NonNull
  public final TextView reporterShared;

  @NonNull
  public final ImageView selectedAnimationView;

  @NonNull
  public final ImageView sharedArrowImg;

  @NonNull
  public final TextView sharedTxt;

  @NonNull
  public final TextView time;

  /**
   * Private, so instances come only from bind, which has already checked that every view is
   * non-null.
   */
  private ChatMediaTabItemBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bg,
      @NonNull TextView content, @NonNull ImageView imgSpace, @NonNull ImageView media,
      @NonNull ImageView play, @NonNull Button readMore, @NonNull TextView reporter,
      @NonNull ImageView reporterImage, @NonNull TextView reporterShared,
      @NonNull ImageView selectedAnimationView, @NonNull ImageView sharedArrowImg,
      @NonNull TextView sharedTxt, @NonNull TextView time) {
    this.rootView = rootView;
    this.bg = bg;
    this.content = content;
    this.imgSpace = imgSpace;
    this.media = media;
    this.play = play;
    this.readMore = readMore;
    this.reporter = reporter;
    this.reporterImage = reporterImage;
    this.reporterShared = reporterShared;
    this.selectedAnimationView = selectedAnimationView;
    this.sharedArrowImg = sharedArrowImg;
    this.sharedTxt = sharedTxt;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMediaTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and its layout_
    // attributes in the XML are not applied; use the three-argument form when the parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatMediaTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies matching
    // layout params; the addView below does the attaching, and bind receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.chat_media_tab_item, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatMediaTabItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which the error below reports.
    int id;
    // Each step sets id before its lookup, so after a break id still holds the view that was not
    // found; if only play is absent, the five lookups from bg through media succeed and the error
    // names play.
    missingId: {
      id = R.id.bg;
      ConstraintLayout bg = ViewBindings.findChildViewById(rootView, id);
      if (bg == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.imgSpace;
      ImageView imgSpace = ViewBindings.findChildViewById(rootView, id);
      if (imgSpace == null) {
        break missingId;
      }

      id = R.id.media;
      ImageView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.play;
      ImageView play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.readMore;
      Button readMore = ViewBindings.findChildViewById(rootView, id);
      if (readMore == null) {
        break missingId;
      }

      id = R.id.reporter;
      TextView reporter = ViewBindings.findChildViewById(rootView, id);
      if (reporter == null) {
        break missingId;
      }

      id = R.id.reporterImage;
      ImageView reporterImage = ViewBindings.findChildViewById(rootView, id);
      if (reporterImage == null) {
        break missingId;
      }

      id = R.id.reporterShared;
      TextView reporterShared = ViewBindings.findChildViewById(rootView, id);
      if (reporterShared == null) {
        break missingId;
      }

      id = R.id.selectedAnimationView;
      ImageView selectedAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (selectedAnimationView == null) {
        break missingId;
      }

      id = R.id.sharedArrowImg;
      ImageView sharedArrowImg = ViewBindings.findChildViewById(rootView, id);
      if (sharedArrowImg == null) {
        break missingId;
      }

      id = R.id.sharedTxt;
      TextView sharedTxt = ViewBindings.findChildViewById(rootView, id);
      if (sharedTxt == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view; the cast throws ClassCastException if
      // the root itself is not a ConstraintLayout.
      return new ChatMediaTabItemBinding((ConstraintLayout) rootView, bg, content, imgSpace, media,
          play, readMore, reporter, reporterImage, reporterShared, selectedAnimationView,
          sharedArrowImg, sharedTxt, time);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable view name instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
