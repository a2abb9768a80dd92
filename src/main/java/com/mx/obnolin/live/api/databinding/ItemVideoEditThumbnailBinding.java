/*
 * Binds the item_video_edit_thumbnail layout, whose root ConstraintLayout is exposed twice: as the
 * private root that getRoot returns and as the public clParentView. Only the thumbnail image is
 * looked up by id. If that image is missing, bind throws a NullPointerException with its resource
 * name.
 */
package com.mx.obnolin.live.api.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mx.obnolin.live.api.R;

public final class ItemVideoEditThumbnailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clParentView;

  @NonNull
  public final ImageView ivThumbnail;

  private ItemVideoEditThumbnailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clParentView, @NonNull ImageView ivThumbnail) {
    this.rootView = rootView;
    this.clParentView = clParentView;
    this.ivThumbnail = ivThumbnail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoEditThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoEditThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the item root as the returned view, so bind works on the
    // item's own tree; the root is added to the parent only when requested.
    View root = inflater.inflate(R.layout.item_video_edit_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoEditThumbnailBinding bind(@NonNull View rootView) {
    // Taken by cast rather than by lookup, because findChildViewById never matches rootView
    // itself; clParentView and rootView are therefore the same object, and a root that is not a
    // ConstraintLayout fails here before any id is checked.
    ConstraintLayout clParentView = (ConstraintLayout) rootView;

    int id;
    missingId: {
      // iv_thumbnail is also bound by MxVideoPlayerPortraitBinding; each layout must keep an
      // ImageView, or a subclass of it, under this id.
      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      return new ItemVideoEditThumbnailBinding((ConstraintLayout) rootView, clParentView,
          ivThumbnail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
