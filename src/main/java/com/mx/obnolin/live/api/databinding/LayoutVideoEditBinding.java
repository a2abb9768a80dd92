/*
 * Binds the layout_video_edit layout: a RelativeLayout root with three views found by id, namely
 * start, surface_container and thumb. The inflate overloads build the tree and pass its root to
 * bind. bind checks the ids in that order and builds the binding only after all three are found.
 * The first missing id ends the search and is reported by resource name in a NullPointerException.
 */
package com.mx.obnolin.live.api.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mx.obnolin.live.api.R;

public final class LayoutVideoEditBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView start;

  @NonNull
  public final RelativeLayout surfaceContainer;

  @NonNull
  public final RelativeLayout thumb;

  private LayoutVideoEditBinding(@NonNull RelativeLayout rootView, @NonNull ImageView start,
      @NonNull RelativeLayout surfaceContainer, @NonNull RelativeLayout thumb) {
    this.rootView = rootView;
    this.start = start;
    this.surfaceContainer = surfaceContainer;
    this.thumb = thumb;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is this layout's root and not the parent;
    // the root is attached only when attachToParent asks for it.
    View root = inflater.inflate(R.layout.layout_video_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVideoEditBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; for example, if start is found but surface_container is not,
    // the exception names surface_container and thumb is never checked.
    int id;
    missingId: {
      id = R.id.start;
      ImageView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.surface_container;
      // surface_container is a RelativeLayout here, while MxVideoPlayerPortraitBinding reads the
      // same id as a FrameLayout, so each layout must keep the class its own binding expects.
      RelativeLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.thumb;
      RelativeLayout thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root element and runs only after all three lookups have
      // succeeded.
      return new LayoutVideoEditBinding((RelativeLayout) rootView, start, surfaceContainer, thumb);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
