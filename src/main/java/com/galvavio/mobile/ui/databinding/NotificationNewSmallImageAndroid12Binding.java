/*
 * Gives typed access to the small-image notification layout: a root RelativeLayout holding a
 * description TextView and an ImageView. Construction always passes through bind, either directly
 * or from inflate. bind checks both children before it creates the holder, so a returned instance
 * has no null fields. A missing child raises NullPointerException naming its resource instead of
 * returning a partial binding.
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

public final class NotificationNewSmallImageAndroid12Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Holds the same reference as rootView, because bind fills it by casting the root.
   */
  @NonNull
  public final RelativeLayout expanded;

  @NonNull
  public final TextView notificationDescription;

  @NonNull
  public final ImageView notificationImage;

  private NotificationNewSmallImageAndroid12Binding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout expanded, @NonNull TextView notificationDescription,
      @NonNull ImageView notificationImage) {
    this.rootView = rootView;
    this.expanded = expanded;
    this.notificationDescription = notificationDescription;
    this.notificationImage = notificationImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationNewSmallImageAndroid12Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationNewSmallImageAndroid12Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so the root it returns is the layout root
    // that bind expects. The parent is still used for layout params. A true flag with a null
    // parent throws at addView.
    View root = inflater.inflate(R.layout.notification_new_small_image_android12, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationNewSmallImageAndroid12Binding bind(@NonNull View rootView) {
    int id;
    // The description is checked before the image. For example, if only notificationImage is
    // absent, the first check passes, id becomes R.id.notificationImage, and the second check
    // breaks with that ID.
    missingId: {
      // Throws ClassCastException when the inflated root is not a RelativeLayout.
      RelativeLayout expanded = (RelativeLayout) rootView;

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

      return new NotificationNewSmallImageAndroid12Binding(((RelativeLayout) rootView), expanded,
          notificationDescription, notificationImage);
    }
    // Turns the failing numeric ID into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
