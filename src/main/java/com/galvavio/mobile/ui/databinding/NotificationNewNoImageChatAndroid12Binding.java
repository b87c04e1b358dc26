/*
 * Binds the chat variant of the no-image notification layout, exposing a chat title and a
 * description TextView under a root RelativeLayout. inflate builds the view tree and then
 * delegates to bind. bind looks the two children up in a fixed order and stops at the first one
 * that is absent. The root doubles as the expanded field, so bind checks no separate expanded
 * view.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class NotificationNewNoImageChatAndroid12Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView chatTitle;

  @NonNull
  public final RelativeLayout expanded;

  @NonNull
  public final TextView notificationDescription;

  private NotificationNewNoImageChatAndroid12Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView chatTitle, @NonNull RelativeLayout expanded,
      @NonNull TextView notificationDescription) {
    this.rootView = rootView;
    this.chatTitle = chatTitle;
    this.expanded = expanded;
    this.notificationDescription = notificationDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationNewNoImageChatAndroid12Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationNewNoImageChatAndroid12Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the if below rather than by the inflater, so bind always receives the
    // layout's own root.
    View root = inflater.inflate(R.layout.notification_new_no_image_chat_android12, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewNoImageChatAndroid12Binding bind(@NonNull View rootView) {
    int id;
    // The lookup order matters for the error message. If chatTitle and notificationDescription are
    // both absent, the break at chatTitle leaves id set to R.id.chatTitle, so only that one is
    // reported.
    missingId: {
      id = R.id.chatTitle;
      TextView chatTitle = ViewBindings.findChildViewById(rootView, id);
      if (chatTitle == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout expanded = (RelativeLayout) rootView;

      id = R.id.notificationDescription;
      TextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      return new NotificationNewNoImageChatAndroid12Binding(((RelativeLayout) rootView), chatTitle,
          expanded, notificationDescription);
    }
    // Reached only through a break, so id is the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
