/*
 * Gives typed access to the widgets of the act_video_edit layout, so callers do not repeat id
 * lookups. Either inflate overload builds the view tree and passes its root to bind. bind finds
 * eleven child views by id in a fixed order and creates the binding only when all of them exist.
 * Otherwise it throws, naming the first id it could not find. The root has to be a LinearLayout,
 * and getRoot returns that same view.
 */
package com.mx.obnolin.live.api.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mx.obnolin.live.api.R;
import com.mx.obnolin.rangeview.RangeSeekBarView;
import com.mx.obnolin.video.MxVideoEditPlayer;

public final class ActVideoEditBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final AppCompatButton btnStartTrim;

  @NonNull
  public final FrameLayout flTrimParent;

  @NonNull
  public final View position;

  @NonNull
  public final RangeSeekBarView rangeView;

  @NonNull
  public final RecyclerView recyclerThumbnailList;

  @NonNull
  public final LinearLayout trimControl;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvStartTime;

  @NonNull
  public final TextView tvTotalTime;

  @NonNull
  public final MxVideoEditPlayer videoPlayer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * each field is final and set once here.
   */
  private ActVideoEditBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnBack,
      @NonNull AppCompatButton btnStartTrim, @NonNull FrameLayout flTrimParent,
      @NonNull View position, @NonNull RangeSeekBarView rangeView,
      @NonNull RecyclerView recyclerThumbnailList, @NonNull LinearLayout trimControl,
      @NonNull TextView tvEndTime, @NonNull TextView tvStartTime, @NonNull TextView tvTotalTime,
      @NonNull MxVideoEditPlayer videoPlayer) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnStartTrim = btnStartTrim;
    this.flTrimParent = flTrimParent;
    this.position = position;
    this.rangeView = rangeView;
    this.recyclerThumbnailList = recyclerThumbnailList;
    this.trimControl = trimControl;
    this.tvEndTime = tvEndTime;
    this.tvStartTime = tvStartTime;
    this.tvTotalTime = tvTotalTime;
    this.videoPlayer = videoPlayer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the new root stays detached and the root element's layout_
   * attributes get no LayoutParams until the caller adds it to a container.
   */
  @NonNull
  public static ActVideoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it supplies the LayoutParams for the root; if attachToParent is true,
   * the parent must be non-null, because addView is called on it directly.
   */
  @NonNull
  public static ActVideoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true the inflater returns the parent rather
    // than the new root, and bind would then search the wrong tree; attaching is done separately
    // below.
    View root = inflater.inflate(R.layout.act_video_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActVideoEditBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id that failed; for
    // example, if btn_back is found but btn_start_trim is not, the exception names btn_start_trim
    // and the later ids are never checked.
    int id;
    missingId: {
      id = R.id.btn_back;
      // findChildViewById searches only below rootView, never rootView itself, and returns null if
      // rootView is not a ViewGroup or the id is absent; a view of another class fails at this
      // assignment with ClassCastException.
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_start_trim;
      AppCompatButton btnStartTrim = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTrim == null) {
        break missingId;
      }

      id = R.id.fl_trim_parent;
      FrameLayout flTrimParent = ViewBindings.findChildViewById(rootView, id);
      if (flTrimParent == null) {
        break missingId;
      }

      id = R.id.position;
      View position = ViewBindings.findChildViewById(rootView, id);
      if (position == null) {
        break missingId;
      }

      id = R.id.range_view;
      RangeSeekBarView rangeView = ViewBindings.findChildViewById(rootView, id);
      if (rangeView == null) {
        break missingId;
      }

      id = R.id.recycler_thumbnail_list;
      RecyclerView recyclerThumbnailList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerThumbnailList == null) {
        break missingId;
      }

      id = R.id.trim_control;
      LinearLayout trimControl = ViewBindings.findChildViewById(rootView, id);
      if (trimControl == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_start_time;
      TextView tvStartTime = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTime == null) {
        break missingId;
      }

      id = R.id.tv_total_time;
      TextView tvTotalTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTime == null) {
        break missingId;
      }

      id = R.id.video_player;
      MxVideoEditPlayer videoPlayer = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayer == null) {
        break missingId;
      }

      // This cast works only if the layout's root element is a LinearLayout, and it runs only
      // after all eleven lookups have succeeded.
      return new ActVideoEditBinding((LinearLayout) rootView, btnBack, btnStartTrim, flTrimParent,
          position, rangeView, recyclerThumbnailList, trimControl, tvEndTime, tvStartTime,
          tvTotalTime, videoPlayer);
    }
    // getResourceName turns the integer id into its package:type/entry name, so the failure
    // message shows a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
