/*
 * Wraps the calibrate_dialog layout. inflate creates the view tree, and bind finds the
 * calibrate_view and cross image views under its root. bind then returns a holder with all three
 * views or throws when a child is absent. The holder's fields are final and set once in the
 * private constructor, so a binding always refers to a single inflated tree.
 */
package com.calrolia.flashlight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolia.flashlight.R;

public final class CalibrateDialogBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView calibrateView;

  @NonNull
  public final ImageView cross;

  private CalibrateDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView calibrateView, @NonNull ImageView cross) {
    this.rootView = rootView;
    this.calibrateView = calibrateView;
    this.cross = cross;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrateDialogBinding inflate(LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not applied and the view is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrateDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.calibrate_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrateDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.calibrate_view;
      ImageView calibrateView = ViewBindings.findChildViewById(rootView, id);
      if (calibrateView == null) {
        break missingId;
      }

      // Checked second, so when calibrate_view and cross are both absent the error names
      // calibrate_view.
      id = R.id.cross;
      ImageView cross = ViewBindings.findChildViewById(rootView, id);
      if (cross == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; any other root type makes this cast throw
      // ClassCastException.
      return new CalibrateDialogBinding((RelativeLayout) rootView, calibrateView, cross);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
