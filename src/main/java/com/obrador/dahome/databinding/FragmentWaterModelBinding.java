/*
 * Binds the fragment_water_model layout to a holder with ten required children, among them a
 * guideline, a close image, two title rows with text and underline views, a nested
 * ConstraintLayout and a RecyclerView. inflate produces the view tree and passes its root to bind.
 * bind looks the children up in a fixed order and stops at the first absent one with a
 * NullPointerException naming it. When all are found, the constructor stores them with the root,
 * and the holder keeps nothing else.
 */
package com.obrador.dahome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrador.dahome.R;

public final class FragmentWaterModelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper that draws nothing, yet it is still required here and
   * bound like any other child.
   */
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final ImageView ivCloseWater;

  @NonNull
  public final View lineTitleSelect;

  @NonNull
  public final View lineTitleUse;

  @NonNull
  public final LinearLayout llTitleSelect;

  @NonNull
  public final LinearLayout llTitleUse;

  /**
   * Typed as ConstraintLayout, unlike the LinearLayout title rows; a LinearLayout under
   * ll_water_select would fail the cast in bind.
   */
  @NonNull
  public final ConstraintLayout llWaterSelect;

  /**
   * Bound with no adapter or layout manager; the RecyclerView shows nothing until a caller sets
   * both.
   */
  @NonNull
  public final RecyclerView rvWaterSelect;

  @NonNull
  public final TextView tvTitleSelect;

  @NonNull
  public final TextView tvTitleUse;

  private FragmentWaterModelBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guideline1, @NonNull ImageView ivCloseWater,
      @NonNull View lineTitleSelect, @NonNull View lineTitleUse,
      @NonNull LinearLayout llTitleSelect, @NonNull LinearLayout llTitleUse,
      @NonNull ConstraintLayout llWaterSelect, @NonNull RecyclerView rvWaterSelect,
      @NonNull TextView tvTitleSelect, @NonNull TextView tvTitleUse) {
    this.rootView = rootView;
    this.guideline1 = guideline1;
    this.ivCloseWater = ivCloseWater;
    this.lineTitleSelect = lineTitleSelect;
    this.lineTitleUse = lineTitleUse;
    this.llTitleSelect = llTitleSelect;
    this.llTitleUse = llTitleUse;
    this.llWaterSelect = llWaterSelect;
    this.rvWaterSelect = rvWaterSelect;
    this.tvTitleSelect = tvTitleSelect;
    this.tvTitleUse = tvTitleUse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWaterModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWaterModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same inflate-then-bind path as the single-argument overload, which passes a null parent and
    // false.
    View root = inflater.inflate(R.layout.fragment_water_model, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true while parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaterModelBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The lookups follow alphabetical id order, so when several views are missing, the one
      // reported is the alphabetically earliest.
      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_close_water;
      ImageView ivCloseWater = ViewBindings.findChildViewById(rootView, id);
      if (ivCloseWater == null) {
        break missingId;
      }

      id = R.id.line_title_select;
      View lineTitleSelect = ViewBindings.findChildViewById(rootView, id);
      if (lineTitleSelect == null) {
        break missingId;
      }

      id = R.id.line_title_use;
      View lineTitleUse = ViewBindings.findChildViewById(rootView, id);
      if (lineTitleUse == null) {
        break missingId;
      }

      id = R.id.ll_title_select;
      LinearLayout llTitleSelect = ViewBindings.findChildViewById(rootView, id);
      if (llTitleSelect == null) {
        break missingId;
      }

      id = R.id.ll_title_use;
      LinearLayout llTitleUse = ViewBindings.findChildViewById(rootView, id);
      if (llTitleUse == null) {
        break missingId;
      }

      // ll_water_select must resolve to a ConstraintLayout; a view of another type throws
      // ClassCastException rather than the missing-view error.
      id = R.id.ll_water_select;
      ConstraintLayout llWaterSelect = ViewBindings.findChildViewById(rootView, id);
      if (llWaterSelect == null) {
        break missingId;
      }

      id = R.id.rv_water_select;
      RecyclerView rvWaterSelect = ViewBindings.findChildViewById(rootView, id);
      if (rvWaterSelect == null) {
        break missingId;
      }

      id = R.id.tv_title_select;
      TextView tvTitleSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSelect == null) {
        break missingId;
      }

      id = R.id.tv_title_use;
      TextView tvTitleUse = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleUse == null) {
        break missingId;
      }

      // Example: if only rv_water_select is absent, the first seven lookups succeed and the eighth
      // breaks out with id set to R.id.rv_water_select. This constructor call is then skipped and
      // the exception below is thrown.
      return new FragmentWaterModelBinding((ConstraintLayout) rootView, guideline1, ivCloseWater,
          lineTitleSelect, lineTitleUse, llTitleSelect, llTitleUse, llWaterSelect, rvWaterSelect,
          tvTitleSelect, tvTitleUse);
    }
    // Because id is reassigned before each lookup, it names exactly the view whose lookup returned
    // null, formatted as package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
