/*
 * Wraps the dialog_activity layout, which has no bound children, so the holder keeps only its
 * LinearLayout root; inflate builds the tree and bind wraps whatever root it receives.
 */
package com.calrolia.flashlight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.calrolia.flashlight.R;

public final class DialogActivityBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  private DialogActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogActivityBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type fails this cast with ClassCastException; null is stopped by the
    // check above, since casting null would pass.
    return new DialogActivityBinding((LinearLayout) rootView);
  }
}
