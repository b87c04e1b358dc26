/*
 * Holds typed references to the root RelativeLayout and description TextView of the expanded
 * no-image notification layout. Its methods match the other no-image binding step for step and
 * differ only in the layout resource they inflate. Both inflate overloads end in bind, which
 * resolves the one required child or fails with the resource name of the missing ID.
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

public final class NotificationNewNoImageAndroid12ExpandedBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This field aliases rootView, because the root view itself is the expanded container and no
   * child lookup fills it.
   */
  @NonNull
  public final RelativeLayout expanded;

  @NonNull
  public final TextView notificationDescription;

  private NotificationNewNoImageAndroid12ExpandedBinding(@NonNull RelativeLayout rootView,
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
  public static NotificationNewNoImageAndroid12ExpandedBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Leaves the view unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationNewNoImageAndroid12ExpandedBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so the flag is honoured only by the addView
    // below. A true flag with a null parent fails there.
    View root = inflater.inflate(R.layout.notification_new_no_image_android12_expanded, parent,
        false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewNoImageAndroid12ExpandedBinding bind(@NonNull View rootView) {
    int id;
    // A missing child breaks to the code after the block instead of returning, and id then holds
    // the ID that failed.
    missingId: {
      RelativeLayout expanded = (RelativeLayout) rootView;

      id = R.id.notificationDescription;
      TextView notificationDescription = ViewBindings.findChildViewById(rootView, id);
      if (notificationDescription == null) {
        break missingId;
      }

      return new NotificationNewNoImageAndroid12ExpandedBinding(((RelativeLayout) rootView),
          expanded, notificationDescription);
    }
    // getResourceName turns the numeric ID into its resource name, which makes the error readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
