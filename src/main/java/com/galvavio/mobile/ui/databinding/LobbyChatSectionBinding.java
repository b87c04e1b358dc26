/*
 * Wraps a lobby chat section made of background and header images, a header text, a chat button
 * and icon, a constraint Group and a RecyclerView. bind resolves all eight children in a fixed
 * order. It builds the binding only when each one is present; otherwise it throws a
 * NullPointerException naming the first missing id. The binding holds no state beyond these view
 * references and its root.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the lobby_chat_section layout.
 */
public final class LobbyChatSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView chatBG;

  @NonNull
  public final ImageView chatButton;

  /**
   * Found by id like the others. As a ConstraintLayout Group, it controls the visibility of the
   * views it references rather than showing content itself.
   */
  @NonNull
  public final Group chatHeader;

  @NonNull
  public final ImageView chatHeaderBG;

  @NonNull
  public final ImageView chatHeaderLogo;

  @NonNull
  public final TextView chatHeaderText;

  @NonNull
  public final ImageView chatIcon;

  /**
   * bind sets no adapter on this RecyclerView. Whatever it displays must be supplied outside this
   * class.
   */
  @NonNull
  public final RecyclerView chatLobbyRecycler;

  /**
   * Nine parameters in lookup order. Several ImageView parameters are interchangeable as far as
   * the compiler is concerned, so the call in bind must keep their order.
   */
  private LobbyChatSectionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView chatBG, @NonNull ImageView chatButton, @NonNull Group chatHeader, @NonNull ImageView chatHeaderBG, @NonNull ImageView chatHeaderLogo, @NonNull TextView chatHeaderText, @NonNull ImageView chatIcon, @NonNull RecyclerView chatLobbyRecycler) {
    this.rootView = rootView;
    this.chatBG = chatBG;
    this.chatButton = chatButton;
    this.chatHeader = chatHeader;
    this.chatHeaderBG = chatHeaderBG;
    this.chatHeaderLogo = chatHeaderLogo;
    this.chatHeaderText = chatHeaderText;
    this.chatIcon = chatIcon;
    this.chatLobbyRecycler = chatLobbyRecycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LobbyChatSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LobbyChatSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the root get matching layout params even when attachToParent is false.
    View root = inflater.inflate(R.layout.lobby_chat_section, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LobbyChatSectionBinding bind(@NonNull View rootView) {
    int id;
    // The ids mix naming styles, such as chatBG and chatHeaderBG beside chat_button. Each lookup
    // therefore uses the exact resource name, and any rename in the layout needs the same change
    // here.
    missingId: {
      id = R.id.chatBG;
      ImageView chatBG = ViewBindings.findChildViewById(rootView, id);
      if (chatBG == null) {
        break missingId;
      }

      id = R.id.chat_button;
      ImageView chatButton = ViewBindings.findChildViewById(rootView, id);
      if (chatButton == null) {
        break missingId;
      }

      id = R.id.chat_header;
      // findChildViewById is generic. So if a view with this id is not a Group, the failure is a
      // ClassCastException at this assignment rather than the missing-id message.
      Group chatHeader = ViewBindings.findChildViewById(rootView, id);
      if (chatHeader == null) {
        break missingId;
      }

      id = R.id.chatHeaderBG;
      ImageView chatHeaderBG = ViewBindings.findChildViewById(rootView, id);
      if (chatHeaderBG == null) {
        break missingId;
      }

      id = R.id.chat_header_logo;
      ImageView chatHeaderLogo = ViewBindings.findChildViewById(rootView, id);
      if (chatHeaderLogo == null) {
        break missingId;
      }

      id = R.id.chat_header_text;
      TextView chatHeaderText = ViewBindings.findChildViewById(rootView, id);
      if (chatHeaderText == null) {
        break missingId;
      }

      id = R.id.chat_icon;
      ImageView chatIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatIcon == null) {
        break missingId;
      }

      id = R.id.chat_lobby_recycler;
      RecyclerView chatLobbyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (chatLobbyRecycler == null) {
        break missingId;
      }

      // The root cast fails if the layout's root is not a ConstraintLayout, even after all eight
      // lookups succeed.
      return new LobbyChatSectionBinding((ConstraintLayout) rootView, chatBG, chatButton, chatHeader, chatHeaderBG, chatHeaderLogo, chatHeaderText, chatIcon, chatLobbyRecycler);
    }
    // id names the lookup that broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
