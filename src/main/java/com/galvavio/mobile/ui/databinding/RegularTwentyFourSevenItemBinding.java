/*
 * Binds regular_twenty_four_seven_item, a ConstraintLayout row with a date and a title, an image,
 * a dot ImageView, and top and bottom dash-line Views typed only as View. bind searches the root
 * for each child in field order and builds the binding only once all of them are found; the root
 * also appears as twentyFourSevenItemContainer. Callers either inflate the layout through the
 * overloads, which end in bind, or call bind on a view they already hold.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galvavio.mobile.ui.R;

public final class RegularTwentyFourSevenItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so the layout may use any view class for this line; only View methods are
   * available without a cast.
   */
  @NonNull
  public final View twentyFourSevenBottomVerticalDashLine;

  @NonNull
  public final TextView twentyFourSevenDate;

  @NonNull
  public final ImageView twentyFourSevenDot;

  @NonNull
  public final ImageView twentyFourSevenImage;

  /**
   * Same object as rootView, set by casting the root in bind rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout twentyFourSevenItemContainer;

  @NonNull
  public final TextView twentyFourSevenTitle;

  @NonNull
  public final View twentyFourSevenTopVerticalDashLine;

  private RegularTwentyFourSevenItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View twentyFourSevenBottomVerticalDashLine, @NonNull TextView twentyFourSevenDate,
      @NonNull ImageView twentyFourSevenDot, @NonNull ImageView twentyFourSevenImage,
      @NonNull ConstraintLayout twentyFourSevenItemContainer,
      @NonNull TextView twentyFourSevenTitle, @NonNull View twentyFourSevenTopVerticalDashLine) {
    this.rootView = rootView;
    this.twentyFourSevenBottomVerticalDashLine = twentyFourSevenBottomVerticalDashLine;
    this.twentyFourSevenDate = twentyFourSevenDate;
    this.twentyFourSevenDot = twentyFourSevenDot;
    this.twentyFourSevenImage = twentyFourSevenImage;
    this.twentyFourSevenItemContainer = twentyFourSevenItemContainer;
    this.twentyFourSevenTitle = twentyFourSevenTitle;
    this.twentyFourSevenTopVerticalDashLine = twentyFourSevenTopVerticalDashLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegularTwentyFourSevenItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegularTwentyFourSevenItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root the parent's layout params without
    // attaching it; attachToParent true adds it afterwards and needs parent to be non-null.
    View root = inflater.inflate(R.layout.regular_twenty_four_seven_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegularTwentyFourSevenItemBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the shared throw below with id naming that view, and later lookups
    // are skipped. Only the first absent id is reported, in the order bottom line, date, dot,
    // image, title, top line.
    missingId: {
      id = R.id.twenty_four_seven_bottom_vertical_dash_line;
      View twentyFourSevenBottomVerticalDashLine = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenBottomVerticalDashLine == null) {
        break missingId;
      }

      id = R.id.twenty_four_seven_date;
      TextView twentyFourSevenDate = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenDate == null) {
        break missingId;
      }

      id = R.id.twenty_four_seven_dot;
      ImageView twentyFourSevenDot = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenDot == null) {
        break missingId;
      }

      id = R.id.twenty_four_seven_image;
      ImageView twentyFourSevenImage = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenImage == null) {
        break missingId;
      }

      // Cast placed among the lookups in field order; it needs no null check, but a root that is
      // not a ConstraintLayout throws ClassCastException here.
      ConstraintLayout twentyFourSevenItemContainer = (ConstraintLayout) rootView;

      id = R.id.twenty_four_seven_title;
      TextView twentyFourSevenTitle = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenTitle == null) {
        break missingId;
      }

      id = R.id.twenty_four_seven_top_vertical_dash_line;
      View twentyFourSevenTopVerticalDashLine = ViewBindings.findChildViewById(rootView, id);
      if (twentyFourSevenTopVerticalDashLine == null) {
        break missingId;
      }

      return new RegularTwentyFourSevenItemBinding((ConstraintLayout) rootView,
          twentyFourSevenBottomVerticalDashLine, twentyFourSevenDate, twentyFourSevenDot,
          twentyFourSevenImage, twentyFourSevenItemContainer, twentyFourSevenTitle,
          twentyFourSevenTopVerticalDashLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
