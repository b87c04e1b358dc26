/*
 * Binds the chat_section_header layout: inflate builds the tree and bind checks for its single
 * text view under a ConstraintLayout root, then keeps both in final fields.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class ChatSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView headerSectionText;

  private ChatSectionHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView headerSectionText) {
    this.rootView = rootView;
    this.headerSectionText = headerSectionText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the returned root is the layout's own root; the parent
    // only supplies layout params, and addView attaches it when asked.
    View root = inflater.inflate(R.layout.chat_section_header, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatSectionHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which the error below reports.
    int id;
    // With only one lookup, a break here always means headerSectionText is missing.
    missingId: {
      id = R.id.headerSectionText;
      TextView headerSectionText = ViewBindings.findChildViewById(rootView, id);
      if (headerSectionText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ChatSectionHeaderBinding((ConstraintLayout) rootView, headerSectionText);
    }
    // The resource name, rather than the raw integer, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
