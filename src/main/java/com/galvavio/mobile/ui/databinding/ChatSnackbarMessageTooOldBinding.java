/*
 * Binds the chat_snackbar_message_too_old layout: inflate builds the tree, and bind requires its
 * closeMessage image under a ConstraintLayout root before storing both in final fields.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class ChatSnackbarMessageTooOldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeMessage;

  private ChatSnackbarMessageTooOldBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView closeMessage) {
    this.rootView = rootView;
    this.closeMessage = closeMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSnackbarMessageTooOldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSnackbarMessageTooOldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachToRoot stays false so the layout's root
    // is what gets bound, and addView attaches it separately.
    View root = inflater.inflate(R.layout.chat_snackbar_message_too_old, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSnackbarMessageTooOldBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which the error below reports.
    int id;
    // closeMessage is the only required child, so reaching the throw below always reports its id.
    missingId: {
      id = R.id.closeMessage;
      ImageView closeMessage = ViewBindings.findChildViewById(rootView, id);
      if (closeMessage == null) {
        break missingId;
      }

      // The root is cast without a check, so a non-ConstraintLayout root throws
      // ClassCastException.
      return new ChatSnackbarMessageTooOldBinding((ConstraintLayout) rootView, closeMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
