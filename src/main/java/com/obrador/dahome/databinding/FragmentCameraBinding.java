/*
 * Binds the fragment_camera layout, rooted in a ConstraintLayout, to a holder with one final field
 * per required child view, covering capture and video buttons, a CameraX PreviewView, title rows
 * with underline views, several containers and text labels. Both inflate overloads create the view
 * tree and hand its root to bind. bind looks up twenty-one children in a fixed order and builds
 * the holder only if all of them are present. The holder only stores references; it adds no
 * listeners or other state.
 */
package com.obrador.dahome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrador.dahome.R;

public final class FragmentCameraBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view that bind received, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnCamera;

  @NonNull
  public final ImageButton btnVideoPlay;

  @NonNull
  public final ImageButton btnVideoStop;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final ImageView ivPoint;

  /**
   * Typed as plain View, so the lookup accepts any kind of view under this id and only its
   * existence is checked.
   */
  @NonNull
  public final View lineTitlePhoto;

  @NonNull
  public final View lineTitleVideo;

  @NonNull
  public final LinearLayout llControl;

  @NonNull
  public final LinearLayout llLocation;

  @NonNull
  public final LinearLayout llPhoto;

  @NonNull
  public final LinearLayout llPoint;

  @NonNull
  public final LinearLayout llTitlePhoto;

  @NonNull
  public final LinearLayout llTitleVideo;

  @NonNull
  public final LinearLayout llWaterModel;

  /**
   * CameraX preview surface; the layout must hold an androidx.camera.view.PreviewView under this
   * id, or bind fails at the cast.
   */
  @NonNull
  public final PreviewView preview;

  @NonNull
  public final TextView tvLocationCancel;

  @NonNull
  public final TextView tvLocationOpen;

  @NonNull
  public final TextView tvPoint;

  @NonNull
  public final TextView tvTitlePhoto;

  @NonNull
  public final TextView tvTitleVideo;

  @NonNull
  public final TextView tvZoom;

  /**
   * Private, so instances come only from bind, which passes a non-null reference for every
   * argument.
   */
  private FragmentCameraBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton btnCamera, @NonNull ImageButton btnVideoPlay,
      @NonNull ImageButton btnVideoStop, @NonNull ImageView ivPhoto, @NonNull ImageView ivPoint,
      @NonNull View lineTitlePhoto, @NonNull View lineTitleVideo, @NonNull LinearLayout llControl,
      @NonNull LinearLayout llLocation, @NonNull LinearLayout llPhoto, @NonNull LinearLayout llPoint,
      @NonNull LinearLayout llTitlePhoto, @NonNull LinearLayout llTitleVideo,
      @NonNull LinearLayout llWaterModel, @NonNull PreviewView preview,
      @NonNull TextView tvLocationCancel, @NonNull TextView tvLocationOpen,
      @NonNull TextView tvPoint, @NonNull TextView tvTitlePhoto, @NonNull TextView tvTitleVideo,
      @NonNull TextView tvZoom) {
    this.rootView = rootView;
    this.btnCamera = btnCamera;
    this.btnVideoPlay = btnVideoPlay;
    this.btnVideoStop = btnVideoStop;
    this.ivPhoto = ivPhoto;
    this.ivPoint = ivPoint;
    this.lineTitlePhoto = lineTitlePhoto;
    this.lineTitleVideo = lineTitleVideo;
    this.llControl = llControl;
    this.llLocation = llLocation;
    this.llPhoto = llPhoto;
    this.llPoint = llPoint;
    this.llTitlePhoto = llTitlePhoto;
    this.llTitleVideo = llTitleVideo;
    this.llWaterModel = llWaterModel;
    this.preview = preview;
    this.tvLocationCancel = tvLocationCancel;
    this.tvLocationOpen = tvLocationOpen;
    this.tvPoint = tvPoint;
    this.tvTitlePhoto = tvTitlePhoto;
    this.tvTitleVideo = tvTitleVideo;
    this.tvZoom = tvZoom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take layout parameters suited to
    // that parent; the addView below then attaches it at most once.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      // If attachToParent is true but parent is null, this call throws NullPointerException before
      // bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCameraBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in this order, so when several views are missing the error names the earliest
      // one in this sequence, starting with btnCamera.
      id = R.id.btnCamera;
      // findChildViewById returns a generic type; if the view under this id is not an ImageButton,
      // the implicit cast throws ClassCastException instead of the missing-view error below.
      ImageButton btnCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnCamera == null) {
        break missingId;
      }

      // R.id.btnCamera is camelCase while this and the other ids are snake_case; each R.id
      // constant must match the id in the layout file exactly.
      id = R.id.btn_video_play;
      ImageButton btnVideoPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoPlay == null) {
        break missingId;
      }

      id = R.id.btn_video_stop;
      ImageButton btnVideoStop = ViewBindings.findChildViewById(rootView, id);
      if (btnVideoStop == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.iv_point;
      ImageView ivPoint = ViewBindings.findChildViewById(rootView, id);
      if (ivPoint == null) {
        break missingId;
      }

      // For the two underline views only presence matters, since their fields are typed as plain
      // View.
      id = R.id.line_title_photo;
      View lineTitlePhoto = ViewBindings.findChildViewById(rootView, id);
      if (lineTitlePhoto == null) {
        break missingId;
      }

      id = R.id.line_title_video;
      View lineTitleVideo = ViewBindings.findChildViewById(rootView, id);
      if (lineTitleVideo == null) {
        break missingId;
      }

      id = R.id.ll_control;
      LinearLayout llControl = ViewBindings.findChildViewById(rootView, id);
      if (llControl == null) {
        break missingId;
      }

      id = R.id.ll_location;
      LinearLayout llLocation = ViewBindings.findChildViewById(rootView, id);
      if (llLocation == null) {
        break missingId;
      }

      id = R.id.ll_photo;
      LinearLayout llPhoto = ViewBindings.findChildViewById(rootView, id);
      if (llPhoto == null) {
        break missingId;
      }

      id = R.id.ll_point;
      LinearLayout llPoint = ViewBindings.findChildViewById(rootView, id);
      if (llPoint == null) {
        break missingId;
      }

      id = R.id.ll_title_photo;
      LinearLayout llTitlePhoto = ViewBindings.findChildViewById(rootView, id);
      if (llTitlePhoto == null) {
        break missingId;
      }

      id = R.id.ll_title_video;
      LinearLayout llTitleVideo = ViewBindings.findChildViewById(rootView, id);
      if (llTitleVideo == null) {
        break missingId;
      }

      id = R.id.ll_water_model;
      LinearLayout llWaterModel = ViewBindings.findChildViewById(rootView, id);
      if (llWaterModel == null) {
        break missingId;
      }

      id = R.id.preview;
      PreviewView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.tv_location_cancel;
      TextView tvLocationCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationCancel == null) {
        break missingId;
      }

      id = R.id.tv_location_open;
      TextView tvLocationOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvLocationOpen == null) {
        break missingId;
      }

      id = R.id.tv_point;
      TextView tvPoint = ViewBindings.findChildViewById(rootView, id);
      if (tvPoint == null) {
        break missingId;
      }

      id = R.id.tv_title_photo;
      TextView tvTitlePhoto = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlePhoto == null) {
        break missingId;
      }

      id = R.id.tv_title_video;
      TextView tvTitleVideo = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleVideo == null) {
        break missingId;
      }

      id = R.id.tv_zoom;
      TextView tvZoom = ViewBindings.findChildViewById(rootView, id);
      if (tvZoom == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null, so no field of the holder is
      // null; the root cast still throws ClassCastException if the layout root is not a
      // ConstraintLayout.
      return new FragmentCameraBinding((ConstraintLayout) rootView, btnCamera, btnVideoPlay,
          btnVideoStop, ivPhoto, ivPoint, lineTitlePhoto, lineTitleVideo, llControl, llLocation,
          llPhoto, llPoint, llTitlePhoto, llTitleVideo, llWaterModel, preview, tvLocationCancel,
          tvLocationOpen, tvPoint, tvTitlePhoto, tvTitleVideo, tvZoom);
    }
    // id still holds the constant of the failed lookup, so getResourceName yields a
    // package:id/entry name; for example, a layout lacking tv_zoom produces a message ending in
    // id/tv_zoom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
