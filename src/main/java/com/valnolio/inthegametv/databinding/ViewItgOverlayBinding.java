/*
 * Connects view_itg_overlay to typed view fields. inflate builds the layout, optionally adds it to
 * a parent, and passes the root to bind. bind finds each required child by id and builds the
 * binding only when all three exist. A missing child ends in a NullPointerException that names its
 * resource.
 */
package com.valnolio.inthegametv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valnolio.inthegametv.R;
import com.valnolio.inthegametv.flexi.FlexiRenderer;

/**
 * Binding for view_itg_overlay: a FrameLayout root with the FlexiRenderer flexi, the quick-log
 * TextView quickLog and the memory panel quickLogMemory.
 */
public final class ViewItgOverlayBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FlexiRenderer flexi;

  @NonNull
  public final TextView quickLog;

  @NonNull
  public final LinearLayout quickLogMemory;

  private ViewItgOverlayBinding(@NonNull FrameLayout rootView, @NonNull FlexiRenderer flexi,
      @NonNull TextView quickLog, @NonNull LinearLayout quickLogMemory) {
    this.rootView = rootView;
    this.flexi = flexi;
    this.quickLog = quickLog;
    this.quickLogMemory = quickLogMemory;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewItgOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewItgOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated without attaching and added afterwards by addView; with attachToParent
    // true, a null parent makes addView throw.
    View root = inflater.inflate(R.layout.view_itg_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewItgOverlayBinding bind(@NonNull View rootView) {
    // Holds the id looked up last, so after a break it names the missing view.
    int id;
    // Any break leaves this block before the constructor runs and falls through to the throw
    // below.
    missingId: {
      id = R.id.flexi;
      FlexiRenderer flexi = ViewBindings.findChildViewById(rootView, id);
      if (flexi == null) {
        break missingId;
      }

      id = R.id.quick_log;
      TextView quickLog = ViewBindings.findChildViewById(rootView, id);
      if (quickLog == null) {
        break missingId;
      }

      id = R.id.quick_log_memory;
      LinearLayout quickLogMemory = ViewBindings.findChildViewById(rootView, id);
      if (quickLogMemory == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new ViewItgOverlayBinding((FrameLayout) rootView, flexi, quickLog, quickLogMemory);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
