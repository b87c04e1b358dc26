/*
 * Binds the terminal layout, a ConstraintLayout root with two required TextViews. inflate hands
 * the tree to bind, which finds terminal and then terminalArrow and throws with the name of the
 * first one missing. Otherwise it returns an instance whose fields never change.
 */
package com.jalnovan.kscore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalnovan.kscore.R;

public final class TerminalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView terminal;

  @NonNull
  public final TextView terminalArrow;

  private TerminalBinding(@NonNull ConstraintLayout rootView, @NonNull TextView terminal,
      @NonNull TextView terminalArrow) {
    this.rootView = rootView;
    this.terminal = terminal;
    this.terminalArrow = terminalArrow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TerminalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TerminalBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only lends layout params; attaching waits for addView, which requires it to be
    // non-null.
    View root = inflater.inflate(R.layout.terminal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TerminalBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // If both TextViews are absent, only terminal is reported, because the check stops at the
      // first break.
      id = R.id.terminal;
      TextView terminal = ViewBindings.findChildViewById(rootView, id);
      if (terminal == null) {
        break missingId;
      }

      id = R.id.terminalArrow;
      TextView terminalArrow = ViewBindings.findChildViewById(rootView, id);
      if (terminalArrow == null) {
        break missingId;
      }

      // The root cast happens last, so a wrong root type surfaces only after both children are
      // found.
      return new TerminalBinding((ConstraintLayout) rootView, terminal, terminalArrow);
    }
    // If the id is not in the root's resources, getResourceName throws its own exception in place
    // of this message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
