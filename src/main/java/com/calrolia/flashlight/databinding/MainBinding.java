/*
 * Binds the main layout's LinearLayout root to twelve children, among them plain Android views and
 * the app's CompassView, MagazinView and SliderView types. inflate turns the layout resource into
 * a tree and calls bind, which looks up each id in alphabetical field order, adView to sosImage.
 * bind builds the holder only when every lookup succeeds. Otherwise the first missing id is turned
 * into its resource name and thrown as a NullPointerException, so callers never receive a binding
 * with null fields.
 */
package com.calrolia.flashlight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolia.flashlight.CompassView;
import com.calrolia.flashlight.MagazinView;
import com.calrolia.flashlight.R;
import com.calrolia.flashlight.SliderView;

public final class MainBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final RelativeLayout barImage;

  @NonNull
  public final RelativeLayout big;

  @NonNull
  public final ImageView bigBackground;

  @NonNull
  public final ImageView btnSkins;

  @NonNull
  public final ImageView btnSound;

  /**
   * findChildViewById returns its result through an unchecked generic cast. If the layout declares
   * another view class under this id, bind fails with ClassCastException at the assignment.
   */
  @NonNull
  public final CompassView compass;

  @NonNull
  public final LinearLayout layoutCompass;

  @NonNull
  public final MagazinView magazinRotator;

  @NonNull
  public final SliderView sliderButton;

  @NonNull
  public final ImageView sosBoard;

  @NonNull
  public final ImageView sosImage;

  private MainBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout adView,
      @NonNull RelativeLayout barImage, @NonNull RelativeLayout big,
      @NonNull ImageView bigBackground, @NonNull ImageView btnSkins, @NonNull ImageView btnSound,
      @NonNull CompassView compass, @NonNull LinearLayout layoutCompass,
      @NonNull MagazinView magazinRotator, @NonNull SliderView sliderButton,
      @NonNull ImageView sosBoard, @NonNull ImageView sosImage) {
    this.rootView = rootView;
    this.adView = adView;
    this.barImage = barImage;
    this.big = big;
    this.bigBackground = bigBackground;
    this.btnSkins = btnSkins;
    this.btnSound = btnSound;
    this.compass = compass;
    this.layoutCompass = layoutCompass;
    this.magazinRotator = magazinRotator;
    this.sliderButton = sliderButton;
    this.sosBoard = sosBoard;
    this.sosImage = sosImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false so that bind receives the layout root, not parent. parent only
    // provides layout params, and the view is added below when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Checked first: a layout missing both adView and sos_image reports adView, because every
      // later lookup is skipped after the break.
      id = R.id.adView;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.bar_image;
      RelativeLayout barImage = ViewBindings.findChildViewById(rootView, id);
      if (barImage == null) {
        break missingId;
      }

      id = R.id.big;
      RelativeLayout big = ViewBindings.findChildViewById(rootView, id);
      if (big == null) {
        break missingId;
      }

      id = R.id.big_background;
      ImageView bigBackground = ViewBindings.findChildViewById(rootView, id);
      if (bigBackground == null) {
        break missingId;
      }

      id = R.id.btn_skins;
      ImageView btnSkins = ViewBindings.findChildViewById(rootView, id);
      if (btnSkins == null) {
        break missingId;
      }

      id = R.id.btn_sound;
      ImageView btnSound = ViewBindings.findChildViewById(rootView, id);
      if (btnSound == null) {
        break missingId;
      }

      id = R.id.compass;
      CompassView compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.layout_compass;
      LinearLayout layoutCompass = ViewBindings.findChildViewById(rootView, id);
      if (layoutCompass == null) {
        break missingId;
      }

      id = R.id.magazin_rotator;
      MagazinView magazinRotator = ViewBindings.findChildViewById(rootView, id);
      if (magazinRotator == null) {
        break missingId;
      }

      id = R.id.slider_button;
      SliderView sliderButton = ViewBindings.findChildViewById(rootView, id);
      if (sliderButton == null) {
        break missingId;
      }

      id = R.id.sos_board;
      ImageView sosBoard = ViewBindings.findChildViewById(rootView, id);
      if (sosBoard == null) {
        break missingId;
      }

      id = R.id.sos_image;
      ImageView sosImage = ViewBindings.findChildViewById(rootView, id);
      if (sosImage == null) {
        break missingId;
      }

      // Reached only when all twelve lookups found a view. The root cast to LinearLayout happens
      // last, so a wrong root type throws ClassCastException only after every child was found.
      return new MainBinding((LinearLayout) rootView, adView, barImage, big, bigBackground,
          btnSkins, btnSound, compass, layoutCompass, magazinRotator, sliderButton, sosBoard,
          sosImage);
    }
    // id still holds the value set just before the failed lookup, for example R.id.slider_button
    // when only that child is absent. getResourceName turns it into a package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
