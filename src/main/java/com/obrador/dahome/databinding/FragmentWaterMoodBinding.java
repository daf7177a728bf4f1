/*
 * Gives typed access to the views of the fragment_water_mood layout: inflate builds the view tree
 * and hands its root to bind, which looks up each required view under that root and stores it in a
 * public final field. A caller either inflates through this class or binds a tree it already has;
 * either way all sixteen child views must be present and the root must be a RelativeLayout. A
 * failed lookup stops the binding and throws with the missing view's resource name, so no instance
 * ever holds a null view. Instances keep no other state and do not change after construction.
 */
package com.obrador.dahome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrador.dahome.R;

/**
 * Binds fragment_water_mood. Its root is a RelativeLayout, since the watermark position code
 * casts the layout params of ll_info to RelativeLayout.LayoutParams.
 */
public final class FragmentWaterMoodBinding implements ViewBinding {
  /**
   * The layout's top view, handed out by getRoot; bind casts the given view to RelativeLayout, so
   * a root of any other type fails with a ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText etProInfoValue;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout llBox;

  @NonNull
  public final LinearLayout llInfo;

  @NonNull
  public final LinearLayout llWaterShow;

  @NonNull
  public final RelativeLayout rlProInfoEdit;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvAddressValue;

  @NonNull
  public final TextView tvMood;

  @NonNull
  public final TextView tvMoodFontSizeValue;

  @NonNull
  public final TextView tvMoodValue;

  @NonNull
  public final TextView tvProInfoLabel;

  @NonNull
  public final TextView tvProInfoTitle;

  @NonNull
  public final TextView tvTextColor;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTimeValue;

  /**
   * Private, so bind is the only way in, and it passes only views it found non-null.
   */
  private FragmentWaterMoodBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText etProInfoValue,
      @NonNull ImageView ivLogo,
      @NonNull LinearLayout llBox,
      @NonNull LinearLayout llInfo,
      @NonNull LinearLayout llWaterShow,
      @NonNull RelativeLayout rlProInfoEdit,
      @NonNull TextView tvAddress,
      @NonNull TextView tvAddressValue,
      @NonNull TextView tvMood,
      @NonNull TextView tvMoodFontSizeValue,
      @NonNull TextView tvMoodValue,
      @NonNull TextView tvProInfoLabel,
      @NonNull TextView tvProInfoTitle,
      @NonNull TextView tvTextColor,
      @NonNull TextView tvTime,
      @NonNull TextView tvTimeValue) {
    this.rootView = rootView;
    this.etProInfoValue = etProInfoValue;
    this.ivLogo = ivLogo;
    this.llBox = llBox;
    this.llInfo = llInfo;
    this.llWaterShow = llWaterShow;
    this.rlProInfoEdit = rlProInfoEdit;
    this.tvAddress = tvAddress;
    this.tvAddressValue = tvAddressValue;
    this.tvMood = tvMood;
    this.tvMoodFontSizeValue = tvMoodFontSizeValue;
    this.tvMoodValue = tvMoodValue;
    this.tvProInfoLabel = tvProInfoLabel;
    this.tvProInfoTitle = tvProInfoTitle;
    this.tvTextColor = tvTextColor;
    this.tvTime = tvTime;
    this.tvTimeValue = tvTimeValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has nothing to build layout params from, so the root's layout_
   * attributes are dropped until the root is added somewhere.
   */
  @NonNull
  public static FragmentWaterMoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaterMoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attaching, because attaching in the inflater would
    // return the parent instead of the layout's root. When attachToParent is true, parent must be
    // non-null, since addView is called on it. Passing the parent still lets the root's layout
    // params be built from its layout_ attributes.
    View root = inflater.inflate(R.layout.fragment_water_mood, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaterMoodBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The lookups run in this fixed order and each writes its id before searching, so on a break
    // id holds the first missing view in this order; if both iv_logo and tv_time are absent,
    // iv_logo is the one reported. findChildViewById searches below rootView, never rootView
    // itself.
    missingId: {
      id = R.id.et_pro_info_value;
      EditText etProInfoValue = ViewBindings.findChildViewById(rootView, id);
      if (etProInfoValue == null) {
        break missingId;
      }

      id = R.id.iv_logo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      id = R.id.ll_box;
      LinearLayout llBox = ViewBindings.findChildViewById(rootView, id);
      if (llBox == null) {
        break missingId;
      }

      id = R.id.ll_info;
      LinearLayout llInfo = ViewBindings.findChildViewById(rootView, id);
      if (llInfo == null) {
        break missingId;
      }

      id = R.id.ll_water_show;
      LinearLayout llWaterShow = ViewBindings.findChildViewById(rootView, id);
      if (llWaterShow == null) {
        break missingId;
      }

      id = R.id.rl_pro_info_edit;
      RelativeLayout rlProInfoEdit = ViewBindings.findChildViewById(rootView, id);
      if (rlProInfoEdit == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_address_value;
      TextView tvAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (tvAddressValue == null) {
        break missingId;
      }

      id = R.id.tv_mood;
      TextView tvMood = ViewBindings.findChildViewById(rootView, id);
      if (tvMood == null) {
        break missingId;
      }

      id = R.id.tv_mood_font_size_value;
      TextView tvMoodFontSizeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMoodFontSizeValue == null) {
        break missingId;
      }

      id = R.id.tv_mood_value;
      TextView tvMoodValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMoodValue == null) {
        break missingId;
      }

      id = R.id.tv_pro_info_label;
      TextView tvProInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvProInfoLabel == null) {
        break missingId;
      }

      id = R.id.tv_pro_info_title;
      TextView tvProInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProInfoTitle == null) {
        break missingId;
      }

      id = R.id.tv_text_color;
      TextView tvTextColor = ViewBindings.findChildViewById(rootView, id);
      if (tvTextColor == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_time_value;
      TextView tvTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeValue == null) {
        break missingId;
      }

      return new FragmentWaterMoodBinding((RelativeLayout) rootView, etProInfoValue, ivLogo, llBox,
          llInfo, llWaterShow, rlProInfoEdit, tvAddress, tvAddressValue, tvMood, tvMoodFontSizeValue,
          tvMoodValue, tvProInfoLabel, tvProInfoTitle, tvTextColor, tvTime, tvTimeValue);
    }
    // getResourceName gives the full package:type/entry form, for example
    // com.obrador.dahome:id/tv_time, so the message names the view by its layout id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
