/*
 * Binds the controls_layout_live layout by finding thirteen child views by id under a
 * ConstraintLayout root; inflate builds the layout and then calls bind. The binding keeps final
 * references to every control, so callers need no repeated lookups. If any required id is missing,
 * bind throws instead of returning a partial binding.
 */
package com.galvavio.mobile.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

/**
 * Holds the views of the controls_layout_live layout.
 */
public final class ControlsLayoutLiveBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which is typed as ConstraintLayout so callers need
   * no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView backToLive;

  @NonNull
  public final LinearLayout centerButtons;

  @NonNull
  public final ImageButton closeBtn;

  @NonNull
  public final ImageButton ffwBtn;

  @NonNull
  public final ImageButton pipButton;

  @NonNull
  public final ImageButton playPauseBtn;

  @NonNull
  public final TextView position;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final ImageButton rewBtn;

  @NonNull
  public final ImageButton shareBtn;

  @NonNull
  public final TextView thumbnailText;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout topButtons;

  /**
   * Only bind calls this constructor, and only after every lookup has succeeded, so each field is
   * non-null.
   */
  private ControlsLayoutLiveBinding(@NonNull ConstraintLayout rootView, @NonNull TextView backToLive, @NonNull LinearLayout centerButtons, @NonNull ImageButton closeBtn, @NonNull ImageButton ffwBtn, @NonNull ImageButton pipButton, @NonNull ImageButton playPauseBtn, @NonNull TextView position, @NonNull SeekBar progress, @NonNull ImageButton rewBtn, @NonNull ImageButton shareBtn, @NonNull TextView thumbnailText, @NonNull TextView title, @NonNull LinearLayout topButtons) {
    this.rootView = rootView;
    this.backToLive = backToLive;
    this.centerButtons = centerButtons;
    this.closeBtn = closeBtn;
    this.ffwBtn = ffwBtn;
    this.pipButton = pipButton;
    this.playPauseBtn = playPauseBtn;
    this.position = position;
    this.progress = progress;
    this.rewBtn = rewBtn;
    this.shareBtn = shareBtn;
    this.thumbnailText = thumbnailText;
    this.title = title;
    this.topButtons = topButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ControlsLayoutLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root's layout_ attributes have no container to build params
    // from, so they are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ControlsLayoutLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach false lets the root take the parent's layout
    // params; it is added afterwards only on request, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.controls_layout_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ControlsLayoutLiveBinding bind(@NonNull View rootView) {
    // Always holds the id being looked up, so after a break it names the missing view for the
    // message below.
    int id;
    // The labelled block runs the lookups in order and breaks out at the first null; only a
    // complete set of views reaches the return inside it.
    missingId: {
      id = R.id.back_to_live;
      // findChildViewById searches the root's descendants by id, and its generic result is cast at
      // this assignment, so a view of another class under this id throws ClassCastException.
      TextView backToLive = ViewBindings.findChildViewById(rootView, id);
      if (backToLive == null) {
        break missingId;
      }

      id = R.id.center_buttons;
      LinearLayout centerButtons = ViewBindings.findChildViewById(rootView, id);
      if (centerButtons == null) {
        break missingId;
      }

      id = R.id.close_btn;
      ImageButton closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.ffw_btn;
      ImageButton ffwBtn = ViewBindings.findChildViewById(rootView, id);
      if (ffwBtn == null) {
        break missingId;
      }

      id = R.id.pip_button;
      ImageButton pipButton = ViewBindings.findChildViewById(rootView, id);
      if (pipButton == null) {
        break missingId;
      }

      id = R.id.play_pause_btn;
      ImageButton playPauseBtn = ViewBindings.findChildViewById(rootView, id);
      if (playPauseBtn == null) {
        break missingId;
      }

      id = R.id.position;
      TextView position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.progress;
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rew_btn;
      ImageButton rewBtn = ViewBindings.findChildViewById(rootView, id);
      if (rewBtn == null) {
        break missingId;
      }

      id = R.id.share_btn;
      ImageButton shareBtn = ViewBindings.findChildViewById(rootView, id);
      if (shareBtn == null) {
        break missingId;
      }

      id = R.id.thumbnail_text;
      TextView thumbnailText = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.top_buttons;
      LinearLayout topButtons = ViewBindings.findChildViewById(rootView, id);
      if (topButtons == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a layout with any other root type throws
      // ClassCastException.
      return new ControlsLayoutLiveBinding((ConstraintLayout) rootView, backToLive, centerButtons, closeBtn, ffwBtn, pipButton, playPauseBtn, position, progress, rewBtn, shareBtn, thumbnailText, title, topButtons);
    }
    // getResourceName turns the numeric id into its full resource name, for example one ending in
    // id/close_btn, so the error names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
