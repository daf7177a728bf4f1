/*
 * Binds the fragment_net layout to a holder exposing a reload button, an image and two text views,
 * all of them required. inflate builds the view tree and delegates to bind, which resolves the
 * four children in the order btn_reload, imageView2, tv_one, tv_two. It throws naming the first
 * one that is absent; otherwise it wraps the ConstraintLayout root together with the four views.
 */
package com.obrador.dahome.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obrador.dahome.R;

public final class FragmentNetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The lookup also accepts a subclass of Button in the layout; a view of another type under
   * btn_reload fails with ClassCastException.
   */
  @NonNull
  public final Button btnReload;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final TextView tvOne;

  @NonNull
  public final TextView tvTwo;

  private FragmentNetBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnReload,
      @NonNull ImageView imageView2, @NonNull TextView tvOne, @NonNull TextView tvTwo) {
    this.rootView = rootView;
    this.btnReload = btnReload;
    this.imageView2 = imageView2;
    this.tvOne = tvOne;
    this.tvTwo = tvTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false keeps the inflater from adding the root itself, so the explicit addView
    // below attaches it at most once.
    View root = inflater.inflate(R.layout.fragment_net, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.btn_reload;
      Button btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.tv_one;
      TextView tvOne = ViewBindings.findChildViewById(rootView, id);
      if (tvOne == null) {
        break missingId;
      }

      id = R.id.tv_two;
      TextView tvTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvTwo == null) {
        break missingId;
      }

      // Built only after all four lookups return non-null, so none of the final fields holds null.
      return new FragmentNetBinding((ConstraintLayout) rootView, btnReload, imageView2, tvOne,
          tvTwo);
    }
    // For example, a layout lacking only tv_two reaches this line with id equal to R.id.tv_two, so
    // the message ends with id/tv_two.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
