/*
 * Wraps an inflated notification layout whose root RelativeLayout holds one description TextView,
 * and gives typed access to both. Callers either use an inflate overload, which ends in bind, or
 * call bind on a view they already inflated. bind checks that the child exists, then builds the
 * holder, whose fields never change afterwards.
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

public final class NotificationNewNoImageAndroid12Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root itself into this field
   * instead of looking up a child.
   */
  @NonNull
  public final RelativeLayout expanded;

  @NonNull
  public final TextView notificationDescription;

  private NotificationNewNoImageAndroid12Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout expanded, @NonNull TextView notificationDescription) {
    this.rootView = rootView;
    this.expanded = expanded;
    this.notificationDescription = notificationDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationNewNoImageAndroid12Binding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationNewNoImageAndroid12Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build the root's layout params. Attaching is
    // always done by hand below, and a true flag with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.notification_new_no_image_android12, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewNoImageAndroid12Binding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block to one shared error path. id keeps the last ID
    // tried, so the message names the view that was missing.
    missingId: {
      // This cast throws ClassCastException if the layout root is not a RelativeLayout.
      RelativeLayout expanded = (RelativeLayout) rootView;

      id = R.id.notificationDescription;
      TextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      return new NotificationNewNoImageAndroid12Binding(((RelativeLayout) rootView), expanded,
          notificationDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
