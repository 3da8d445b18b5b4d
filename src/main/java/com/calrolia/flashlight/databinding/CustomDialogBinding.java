/*
 * Binds the custom_dialog layout. inflate creates the tree under a RelativeLayout root, and bind
 * resolves thirteen children by id, btn_invitation through third, plus the root itself exposed as
 * main. bind checks the children in alphabetical field order and stops at the first absent one, so
 * either every field is set or a NullPointerException names that id. The resulting holder is
 * immutable; its public fields give direct access to four ImageViews and nine LinearLayouts.
 */
package com.calrolia.flashlight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolia.flashlight.R;

public final class CustomDialogBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnInvitation;

  @NonNull
  public final ImageView btnPrivacy;

  @NonNull
  public final ImageView btnRemoveAds;

  @NonNull
  public final ImageView cross;

  @NonNull
  public final LinearLayout eight;

  @NonNull
  public final LinearLayout fifth;

  @NonNull
  public final LinearLayout first;

  @NonNull
  public final LinearLayout fourth;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a child lookup, so no id is
   * checked for it.
   */
  @NonNull
  public final RelativeLayout main;

  @NonNull
  public final LinearLayout ninth;

  @NonNull
  public final LinearLayout second;

  @NonNull
  public final LinearLayout seventh;

  @NonNull
  public final LinearLayout sixth;

  @NonNull
  public final LinearLayout third;

  /**
   * Takes views that bind has already resolved and does no checks of its own, which is why it is
   * private and reached only through bind.
   */
  private CustomDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnInvitation,
      @NonNull ImageView btnPrivacy, @NonNull ImageView btnRemoveAds, @NonNull ImageView cross,
      @NonNull LinearLayout eight, @NonNull LinearLayout fifth, @NonNull LinearLayout first,
      @NonNull LinearLayout fourth, @NonNull RelativeLayout main, @NonNull LinearLayout ninth,
      @NonNull LinearLayout second, @NonNull LinearLayout seventh, @NonNull LinearLayout sixth,
      @NonNull LinearLayout third) {
    this.rootView = rootView;
    this.btnInvitation = btnInvitation;
    this.btnPrivacy = btnPrivacy;
    this.btnRemoveAds = btnRemoveAds;
    this.cross = cross;
    this.eight = eight;
    this.fifth = fifth;
    this.first = first;
    this.fourth = fourth;
    this.main = main;
    this.ninth = ninth;
    this.second = second;
    this.seventh = seventh;
    this.sixth = sixth;
    this.third = third;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomDialogBinding inflate(LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not applied and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attach false keeps the returned view the layout root for bind. With attachToParent true,
    // parent must be non-null and receives the view only after inflation.
    View root = inflater.inflate(R.layout.custom_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The order of checks decides which id is reported. If both btn_privacy and third are
      // absent, the break at btn_privacy happens first, so the error names it and not third.
      id = R.id.btn_invitation;
      ImageView btnInvitation = ViewBindings.findChildViewById(rootView, id);
      if (btnInvitation == null) {
        break missingId;
      }

      id = R.id.btn_privacy;
      ImageView btnPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (btnPrivacy == null) {
        break missingId;
      }

      id = R.id.btn_remove_ads;
      ImageView btnRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveAds == null) {
        break missingId;
      }

      id = R.id.cross;
      ImageView cross = ViewBindings.findChildViewById(rootView, id);
      if (cross == null) {
        break missingId;
      }

      id = R.id.eight;
      LinearLayout eight = ViewBindings.findChildViewById(rootView, id);
      if (eight == null) {
        break missingId;
      }

      id = R.id.fifth;
      LinearLayout fifth = ViewBindings.findChildViewById(rootView, id);
      if (fifth == null) {
        break missingId;
      }

      id = R.id.first;
      LinearLayout first = ViewBindings.findChildViewById(rootView, id);
      if (first == null) {
        break missingId;
      }

      id = R.id.fourth;
      LinearLayout fourth = ViewBindings.findChildViewById(rootView, id);
      if (fourth == null) {
        break missingId;
      }

      // main is the root itself rather than a child, so no id is set or checked. Because this cast
      // runs here, a root that is not a RelativeLayout throws ClassCastException before ninth,
      // second, seventh, sixth and third are looked up.
      RelativeLayout main = (RelativeLayout) rootView;

      id = R.id.ninth;
      LinearLayout ninth = ViewBindings.findChildViewById(rootView, id);
      if (ninth == null) {
        break missingId;
      }

      id = R.id.second;
      LinearLayout second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.seventh;
      LinearLayout seventh = ViewBindings.findChildViewById(rootView, id);
      if (seventh == null) {
        break missingId;
      }

      id = R.id.sixth;
      LinearLayout sixth = ViewBindings.findChildViewById(rootView, id);
      if (sixth == null) {
        break missingId;
      }

      id = R.id.third;
      LinearLayout third = ViewBindings.findChildViewById(rootView, id);
      if (third == null) {
        break missingId;
      }

      return new CustomDialogBinding((RelativeLayout) rootView, btnInvitation, btnPrivacy,
          btnRemoveAds, cross, eight, fifth, first, fourth, main, ninth, second, seventh, sixth,
          third);
    }
    // A missing child is reported as a NullPointerException carrying the resource name, for
    // example "Missing required view with ID: com.calrolia.flashlight:id/third".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
