/*
 * Binds the fragment_view_photo layout to a holder with an ImageView, a VideoView, a bottom
 * LinearLayout and two text views, all of them required. The inflate overloads produce the view
 * tree and call bind. bind resolves the five children in a fixed order and fails fast with a
 * NullPointerException naming the first absent id.
 */
package com.obrador.dahome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrador.dahome.R;

public final class FragmentViewPhotoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final LinearLayout llBottom;

  @NonNull
  public final TextView tvAgain;

  @NonNull
  public final TextView tvOk;

  /**
   * If the layout uses another view type under video_viewer, bind fails at the cast rather than at
   * the null check.
   */
  @NonNull
  public final VideoView videoViewer;

  /**
   * Private, so a holder whose fields are all non-null can only come from bind.
   */
  private FragmentViewPhotoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivPhoto,
      @NonNull LinearLayout llBottom, @NonNull TextView tvAgain, @NonNull TextView tvOk,
      @NonNull VideoView videoViewer) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.llBottom = llBottom;
    this.tvAgain = tvAgain;
    this.tvOk = tvOk;
    this.videoViewer = videoViewer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent without being attached, so it takes layout parameters
    // suited to that parent; attachToParent then decides whether it is added, and with true the
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_view_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewPhotoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // iv_photo is also looked up in fragment_camera; R.id constants are shared app-wide, but
      // this search stays within this rootView's own tree.
      id = R.id.iv_photo;
      ImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.ll_bottom;
      LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
      if (llBottom == null) {
        break missingId;
      }

      id = R.id.tv_again;
      TextView tvAgain = ViewBindings.findChildViewById(rootView, id);
      if (tvAgain == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.video_viewer;
      VideoView videoViewer = ViewBindings.findChildViewById(rootView, id);
      if (videoViewer == null) {
        break missingId;
      }

      // The root cast assumes fragment_view_photo is rooted in a ConstraintLayout and throws
      // ClassCastException otherwise.
      return new FragmentViewPhotoBinding((ConstraintLayout) rootView, ivPhoto, llBottom, tvAgain,
          tvOk, videoViewer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
