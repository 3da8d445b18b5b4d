/*
 * Wraps the content_free_ad_manager layout, which exposes no child views, so the binding holds
 * only its ConstraintLayout root. inflate creates the tree and passes it to bind, which does no
 * child lookups.
 */
package com.calrolia.flashlight.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.calrolia.flashlight.R;

public final class ContentFreeAdManagerBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  private ContentFreeAdManagerBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFreeAdManagerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFreeAdManagerBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.content_free_ad_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFreeAdManagerBinding bind(@NonNull View rootView) {
    // Checked explicitly because no child lookup runs first to fail on a null root. Casting null
    // succeeds, so without this check a null root would reach the constructor.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentFreeAdManagerBinding((ConstraintLayout) rootView);
  }
}
