/*
 * Binds live_video_layout, which needs a FrameLayout root with one RelativeLayout, id
 * surface_container, somewhere below it. It follows the same path as the other bindings: inflate
 * without attaching, add to the parent only on request, then look up the view and throw with its
 * resource name if it is missing.
 */
package com.mx.obnolin.live.api.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mx.obnolin.live.api.R;

public final class LiveVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout surfaceContainer;

  private LiveVideoLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull RelativeLayout surfaceContainer) {
    this.rootView = rootView;
    this.surfaceContainer = surfaceContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the FrameLayout root; the root is then
    // attached by hand only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.live_video_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveVideoLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.surface_container;
      // The search covers only descendants, so a surface_container id placed on the root itself
      // would not be found here.
      RelativeLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      // A root that is not a FrameLayout throws ClassCastException here, after the lookup has
      // succeeded.
      return new LiveVideoLayoutBinding((FrameLayout) rootView, surfaceContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
