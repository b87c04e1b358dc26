/*
 * Wraps the main news item layout: a ConstraintLayout holding text fields, images, a loader, a
 * player container, a separator and two nested linked-item rows. bind looks up every required
 * child in a fixed order. It hands each linked_item view to ItemLinkedItemBinding.bind so the
 * nested rows get their own typed fields. The binding is constructed only after all twenty
 * constructor arguments are resolved. frameLayout and rootView end up as the same object. Because
 * inflation always goes through bind, a layout that lacks any of these ids fails when the binding
 * is created rather than later when a field is used.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the item_main_item_news layout.
 */
public final class ItemMainItemNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView author;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView flach;

  /**
   * The same object as rootView, set from the root in bind rather than found by a lookup.
   */
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final ImageView fullScreenBtn;

  @NonNull
  public final ProgressBar heroLoader;

  @NonNull
  public final ImageView image;

  @NonNull
  public final FrameLayout ksPlayerViewContainer;

  /**
   * Nested binding for the first linked row. Its thumbnail and title are reached through it, not
   * through fields here.
   */
  @NonNull
  public final ItemLinkedItemBinding linkedItem1;

  @NonNull
  public final ItemLinkedItemBinding linkedItem2;

  @NonNull
  public final LinearLayout linkedItemsContainer;

  @NonNull
  public final TextView liveTag;

  @NonNull
  public final ImageView muteBtn;

  /**
   * Typed as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final ImageView stampIcon;

  @NonNull
  public final TextView stampText;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView videoIndicator;

  /**
   * The parameter order must match the call at the end of bind. Many parameters share a type, so
   * swapping two of them, such as title and subtitle, would still compile.
   */
  private ItemMainItemNewsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView author, @NonNull TextView date, @NonNull TextView flach, @NonNull ConstraintLayout frameLayout, @NonNull ImageView fullScreenBtn, @NonNull ProgressBar heroLoader, @NonNull ImageView image, @NonNull FrameLayout ksPlayerViewContainer, @NonNull ItemLinkedItemBinding linkedItem1, @NonNull ItemLinkedItemBinding linkedItem2, @NonNull LinearLayout linkedItemsContainer, @NonNull TextView liveTag, @NonNull ImageView muteBtn, @NonNull View separator, @NonNull ImageView stampIcon, @NonNull TextView stampText, @NonNull TextView subtitle, @NonNull TextView title, @NonNull ImageView videoIndicator) {
    this.rootView = rootView;
    this.author = author;
    this.date = date;
    this.flach = flach;
    this.frameLayout = frameLayout;
    this.fullScreenBtn = fullScreenBtn;
    this.heroLoader = heroLoader;
    this.image = image;
    this.ksPlayerViewContainer = ksPlayerViewContainer;
    this.linkedItem1 = linkedItem1;
    this.linkedItem2 = linkedItem2;
    this.linkedItemsContainer = linkedItemsContainer;
    this.liveTag = liveTag;
    this.muteBtn = muteBtn;
    this.separator = separator;
    this.stampIcon = stampIcon;
    this.stampText = stampText;
    this.subtitle = subtitle;
    this.title = title;
    this.videoIndicator = videoIndicator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMainItemNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMainItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only for layout params. Attaching is done below, so bind runs on the
    // same root in either case.
    View root = inflater.inflate(R.layout.item_main_item_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException at once if rootView is not a ConstraintLayout, because the root cast
   * comes before any lookup. After that, each missing child leads to the NullPointerException at
   * the end.
   */
  @NonNull
  public static ItemMainItemNewsBinding bind(@NonNull View rootView) {
    // frameLayout is the root itself, not a child found by id.
    ConstraintLayout frameLayout = (ConstraintLayout) rootView;

    int id;
    // id tracks the current lookup, so the exception after the block names the first one that
    // failed. The order below, from author through video_indicator, decides which id is reported
    // when several are missing.
    missingId: {
      id = R.id.author;
      TextView author = ViewBindings.findChildViewById(rootView, id);
      if (author == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.flach;
      TextView flach = ViewBindings.findChildViewById(rootView, id);
      if (flach == null) {
        break missingId;
      }

      id = R.id.full_screen_btn;
      ImageView fullScreenBtn = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenBtn == null) {
        break missingId;
      }

      id = R.id.hero_loader;
      ProgressBar heroLoader = ViewBindings.findChildViewById(rootView, id);
      if (heroLoader == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ksPlayerViewContainer;
      FrameLayout ksPlayerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (ksPlayerViewContainer == null) {
        break missingId;
      }

      id = R.id.linked_item_1;
      // Fetched as a plain View because ItemLinkedItemBinding.bind does its own typed lookups and
      // its own root cast.
      View linkedItem1 = ViewBindings.findChildViewById(rootView, id);
      if (linkedItem1 == null) {
        break missingId;
      }
      // If thumbnail or title is missing inside this row, the nested bind throws with that inner
      // id instead of breaking to the label here.
      ItemLinkedItemBinding binding_linkedItem1 = ItemLinkedItemBinding.bind(linkedItem1);

      id = R.id.linked_item_2;
      View linkedItem2 = ViewBindings.findChildViewById(rootView, id);
      if (linkedItem2 == null) {
        break missingId;
      }
      // Both rows use the same binding type, so they are told apart only by the ids linked_item_1
      // and linked_item_2.
      ItemLinkedItemBinding binding_linkedItem2 = ItemLinkedItemBinding.bind(linkedItem2);

      id = R.id.linked_items_container;
      LinearLayout linkedItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (linkedItemsContainer == null) {
        break missingId;
      }

      id = R.id.live_tag;
      TextView liveTag = ViewBindings.findChildViewById(rootView, id);
      if (liveTag == null) {
        break missingId;
      }

      id = R.id.mute_btn;
      ImageView muteBtn = ViewBindings.findChildViewById(rootView, id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.stamp_icon;
      ImageView stampIcon = ViewBindings.findChildViewById(rootView, id);
      if (stampIcon == null) {
        break missingId;
      }

      id = R.id.stamp_text;
      TextView stampText = ViewBindings.findChildViewById(rootView, id);
      if (stampText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.video_indicator;
      ImageView videoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (videoIndicator == null) {
        break missingId;
      }

      // rootView is cast again here and passed alongside frameLayout, so both fields refer to one
      // object.
      return new ItemMainItemNewsBinding((ConstraintLayout) rootView, author, date, flach, frameLayout, fullScreenBtn, heroLoader, image, ksPlayerViewContainer, binding_linkedItem1, binding_linkedItem2, linkedItemsContainer, liveTag, muteBtn, separator, stampIcon, stampText, subtitle, title, videoIndicator);
    }
    // Reached only by a break, so id is the id for which findChildViewById returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
