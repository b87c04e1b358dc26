/*
 * Binds the chat_reply_media_tab_item layout to typed view references. The inflate overloads build
 * the tree and pass its root to bind. bind looks up sixteen child views by id in a fixed order and
 * stops at the first one that is missing. replyConstraintView is not looked up; it is taken from
 * the root itself, so it and getRoot() refer to the same view. Every field is final and is set
 * once by the private constructor.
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

public final class ChatReplyMediaTabItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bg;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView contentReply;

  @NonNull
  public final View devider;

  @NonNull
  public final ImageView imgSpace;

  @NonNull
  public final ImageView imgVideo;

  @NonNull
  public final ImageView media;

  @NonNull
  public final Button readMore;

  @NonNull
  public final ConstraintLayout replyConstraintView;

  @NonNull
  public final TextView reporter;

  @NonNull
  public final ImageView reporterImage;

  @NonNull
  public final TextView reporterReply;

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
   * Private, so only bind creates instances, after each lookup has produced a non-null view.
   */
  private ChatReplyMediaTabItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bg, @NonNull TextView content, @NonNull TextView contentReply,
      @NonNull View devider, @NonNull ImageView imgSpace, @NonNull ImageView imgVideo,
      @NonNull ImageView media, @NonNull Button readMore,
      @NonNull ConstraintLayout replyConstraintView, @NonNull TextView reporter,
      @NonNull ImageView reporterImage, @NonNull TextView reporterReply,
      @NonNull TextView reporterShared, @NonNull ImageView selectedAnimationView,
      @NonNull ImageView sharedArrowImg, @NonNull TextView sharedTxt, @NonNull TextView time) {
    this.rootView = rootView;
    this.bg = bg;
    this.content = content;
    this.contentReply = contentReply;
    this.devider = devider;
    this.imgSpace = imgSpace;
    this.imgVideo = imgVideo;
    this.media = media;
    this.readMore = readMore;
    this.replyConstraintView = replyConstraintView;
    this.reporter = reporter;
    this.reporterImage = reporterImage;
    this.reporterReply = reporterReply;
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
  public static ChatReplyMediaTabItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent, so the root's layout_ attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatReplyMediaTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the inflater returns the layout's root rather than the parent,
    // while the parent still supplies layout params; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.chat_reply_media_tab_item, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatReplyMediaTabItemBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which the error below reports.
    int id;
    // Each lookup first stores its id, so on a break id names the failed view; if only
    // reporterReply is absent, the ten lookups from bg through reporterImage succeed and the error
    // names reporterReply.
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

      id = R.id.contentReply;
      TextView contentReply = ViewBindings.findChildViewById(rootView, id);
      if (contentReply == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.imgSpace;
      ImageView imgSpace = ViewBindings.findChildViewById(rootView, id);
      if (imgSpace == null) {
        break missingId;
      }

      id = R.id.imgVideo;
      ImageView imgVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgVideo == null) {
        break missingId;
      }

      id = R.id.media;
      ImageView media = ViewBindings.findChildViewById(rootView, id);
      if (media == null) {
        break missingId;
      }

      id = R.id.readMore;
      Button readMore = ViewBindings.findChildViewById(rootView, id);
      if (readMore == null) {
        break missingId;
      }

      // Comes from the root with no lookup or null check, so it can never trigger the missing-view
      // error; if the root is not a ConstraintLayout, this cast throws ClassCastException before
      // the later lookups run.
      ConstraintLayout replyConstraintView = (ConstraintLayout) rootView;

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

      id = R.id.reporterReply;
      TextView reporterReply = ViewBindings.findChildViewById(rootView, id);
      if (reporterReply == null) {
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

      // Reached only when all sixteen lookups succeeded.
      return new ChatReplyMediaTabItemBinding((ConstraintLayout) rootView, bg, content, contentReply,
          devider, imgSpace, imgVideo, media, readMore, replyConstraintView, reporter, reporterImage,
          reporterReply, reporterShared, selectedAnimationView, sharedArrowImg, sharedTxt, time);
    }
    // The numeric id is converted to its package:type/entry resource name so the exception text is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
