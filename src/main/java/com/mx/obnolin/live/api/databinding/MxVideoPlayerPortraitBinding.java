/*
 * Binds mx_video_player_portrait, a player view with a FrameLayout root that exposes fourteen
 * child views: buttons, time and info labels, a seek bar, a loading indicator, a thumbnail image
 * and the playback surface container. inflate builds the tree without attaching it and passes the
 * root to bind. bind resolves each id in a fixed order and stops at the first one it cannot find,
 * throwing a NullPointerException that names it. The binding is built only after every lookup has
 * succeeded.
 */
package com.mx.obnolin.live.api.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mx.obnolin.live.api.R;

public final class MxVideoPlayerPortraitBinding implements ViewBinding {
  /**
   * Private and returned only through getRoot, which narrows the ViewBinding return type to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageButton btnDownload;

  @NonNull
  public final AppCompatImageButton btnVideoEdit;

  @NonNull
  public final TextView current;

  @NonNull
  public final ImageView ivThumbnail;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final SeekBar progress;

  @NonNull
  public final AppCompatImageButton start;

  @NonNull
  public final FrameLayout surfaceContainer;

  @NonNull
  public final RelativeLayout thumb;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView total;

  @NonNull
  public final ConstraintLayout videoPlayBackground;

  @NonNull
  public final TextView videoResolution;

  @NonNull
  public final TextView videoSize;

  /**
   * Private, so every instance comes from bind, where each argument has already been checked for
   * null.
   */
  private MxVideoPlayerPortraitBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton btnDownload, @NonNull AppCompatImageButton btnVideoEdit,
      @NonNull TextView current, @NonNull ImageView ivThumbnail, @NonNull ProgressBar loading,
      @NonNull SeekBar progress, @NonNull AppCompatImageButton start,
      @NonNull FrameLayout surfaceContainer, @NonNull RelativeLayout thumb, @NonNull TextView title,
      @NonNull TextView total, @NonNull ConstraintLayout videoPlayBackground,
      @NonNull TextView videoResolution, @NonNull TextView videoSize) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnVideoEdit = btnVideoEdit;
    this.current = current;
    this.ivThumbnail = ivThumbnail;
    this.loading = loading;
    this.progress = progress;
    this.start = start;
    this.surfaceContainer = surfaceContainer;
    this.thumb = thumb;
    this.title = title;
    this.total = total;
    this.videoPlayBackground = videoPlayBackground;
    this.videoResolution = videoResolution;
    this.videoSize = videoSize;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MxVideoPlayerPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and its layout_ attributes get no LayoutParams until
    // the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MxVideoPlayerPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent; when
    // attachToParent is true, the parent must be non-null for addView.
    View root = inflater.inflate(R.layout.mx_video_player_portrait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MxVideoPlayerPortraitBinding bind(@NonNull View rootView) {
    // id changes before each lookup, so the exception reports the first id that is missing; for
    // example, if btn_download and btn_video_edit are found but current is not, current is named
    // and the other eleven are not checked.
    int id;
    missingId: {
      id = R.id.btn_download;
      // findChildViewById searches only below rootView and returns null when the id is absent; a
      // view of another class under this id throws ClassCastException at this assignment.
      AppCompatImageButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btn_video_edit;
      AppCompatImageButton btnVideoEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoEdit == null) {
        break missingId;
      }

      id = R.id.current;
      TextView current = ViewBindings.findChildViewById(rootView, id);
      if (current == null) {
        break missingId;
      }

      id = R.id.iv_thumbnail;
      ImageView ivThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (ivThumbnail == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.progress;
      // progress is a SeekBar while loading, above, is a plain ProgressBar, so the layout must
      // keep the seek bar under this id or the assignment fails.
      SeekBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.start;
      // start is an AppCompatImageButton here but an ImageView in LayoutVideoEditBinding; one view
      // class fits both only because AppCompatImageButton extends ImageView.
      AppCompatImageButton start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.surface_container;
      // surface_container is a FrameLayout in this layout, unlike the RelativeLayout the other two
      // bindings expect for the same id.
      FrameLayout surfaceContainer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceContainer == null) {
        break missingId;
      }

      id = R.id.thumb;
      RelativeLayout thumb = ViewBindings.findChildViewById(rootView, id);
      if (thumb == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.total;
      TextView total = ViewBindings.findChildViewById(rootView, id);
      if (total == null) {
        break missingId;
      }

      id = R.id.video_play_background;
      ConstraintLayout videoPlayBackground = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayBackground == null) {
        break missingId;
      }

      id = R.id.video_resolution;
      TextView videoResolution = ViewBindings.findChildViewById(rootView, id);
      if (videoResolution == null) {
        break missingId;
      }

      id = R.id.video_size;
      TextView videoSize = ViewBindings.findChildViewById(rootView, id);
      if (videoSize == null) {
        break missingId;
      }

      // The cast requires a FrameLayout root element and runs only after all fourteen lookups have
      // passed.
      return new MxVideoPlayerPortraitBinding((FrameLayout) rootView, btnDownload, btnVideoEdit,
          current, ivThumbnail, loading, progress, start, surfaceContainer, thumb, title, total,
          videoPlayBackground, videoResolution, videoSize);
    }
    // Converts the failed integer id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
