/*
 * Binds the small-image notification layout, whose root RelativeLayout holds two ImageViews
 * (logo12 and notificationImage) and three TextViews (description, title and time). Both inflate
 * overloads build the view tree with the inflater and then hand its root to bind. bind resolves
 * the five required children in a fixed order and builds an immutable holder only when all are
 * present. Otherwise it throws NullPointerException naming the first missing ID. expanded is not
 * looked up; it is the root view itself.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class NotificationNewSmallImageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object that getRoot returns, because bind casts the root into it.
   */
  @NonNull
  public final RelativeLayout expanded;

  @NonNull
  public final ImageView logo12;

  @NonNull
  public final TextView notificationDescription;

  @NonNull
  public final ImageView notificationImage;

  @NonNull
  public final TextView notificationTitle;

  @NonNull
  public final TextView time;

  private NotificationNewSmallImageBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout expanded, @NonNull ImageView logo12,
      @NonNull TextView notificationDescription, @NonNull ImageView notificationImage,
      @NonNull TextView notificationTitle, @NonNull TextView time) {
    this.rootView = rootView;
    this.expanded = expanded;
    this.logo12 = logo12;
    this.notificationDescription = notificationDescription;
    this.notificationImage = notificationImage;
    this.notificationTitle = notificationTitle;
    this.time = time;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationNewSmallImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached view with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationNewSmallImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. A true attachToParent adds the root afterwards, and with a
    // null parent that addView call throws.
    View root = inflater.inflate(R.layout.notification_new_small_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewSmallImageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order logo12, notificationDescription, notificationImage,
    // notificationTitle, time, and the first null ends the block. For example, if logo12 and the
    // description are found but notificationImage and time are both absent, the break happens at
    // the third check. id then holds R.id.notificationImage, and time is never looked up.
    missingId: {
      // A root that is not a RelativeLayout throws ClassCastException before any child lookup.
      RelativeLayout expanded = (RelativeLayout) rootView;

      id = R.id.logo12;
      ImageView logo12 = ViewBindings.findChildViewById(rootView, id);
      if (logo12 == null) {
        break missingId;
      }

      id = R.id.notificationDescription;
      TextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      id = R.id.notificationImage;
      ImageView notificationImage = ViewBindings.findChildViewById(rootView, id);
      if (notificationImage == null) {
        break missingId;
      }

      id = R.id.notificationTitle;
      TextView notificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationTitle == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new NotificationNewSmallImageBinding(((RelativeLayout) rootView), expanded, logo12,
          notificationDescription, notificationImage, notificationTitle, time);
    }
    // id always holds the ID of the lookup that failed, so this names exactly that view in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
