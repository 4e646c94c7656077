/*
 * Maps the views of the activity_easy_connerct layout onto typed final fields. Both inflate
 * overloads inflate the layout and pass its root to bind, which looks up eleven child views by id
 * in a fixed order. It builds the binding only when every one of them is found, and otherwise
 * throws naming the first id that is absent. An instance holds nothing beyond these references, so
 * it can come from an inflater or from a root view that is already inflated.
 */
package com.calretra.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calretra.proxy.R;

public final class ActivityEasyConnerctBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast to ConstraintLayout in bind and exposed only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final AppCompatButton btnGoBack;

  @NonNull
  public final ConstraintLayout clNow;

  @NonNull
  public final ConstraintLayout clResult;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivSuccess;

  @NonNull
  public final TextView tvAddr;

  @NonNull
  public final TextView tvServer;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument against
   * null.
   */
  private ActivityEasyConnerctBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout adView, @NonNull AppCompatButton btnGoBack,
      @NonNull ConstraintLayout clNow, @NonNull ConstraintLayout clResult,
      @NonNull ImageView ivBack, @NonNull ImageView ivIcon, @NonNull ImageView ivSuccess,
      @NonNull TextView tvAddr, @NonNull TextView tvServer, @NonNull TextView tvStatus,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.adView = adView;
    this.btnGoBack = btnGoBack;
    this.clNow = clNow;
    this.clResult = clResult;
    this.ivBack = ivBack;
    this.ivIcon = ivIcon;
    this.ivSuccess = ivSuccess;
    this.tvAddr = tvAddr;
    this.tvServer = tvServer;
    this.tvStatus = tvStatus;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyConnerctBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a container and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyConnerctBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here because inflate with true would return the parent instead of the
    // layout root that bind needs. The parent, when given, only supplies layout params, and the
    // addView below does the attaching. With attachToParent true the parent must not be null, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_easy_connerct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyConnerctBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.adView;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.btn_go_back;
      AppCompatButton btnGoBack = ViewBindings.findChildViewById(rootView, id);
      if (btnGoBack == null) {
        break missingId;
      }

      id = R.id.cl_now;
      ConstraintLayout clNow = ViewBindings.findChildViewById(rootView, id);
      if (clNow == null) {
        break missingId;
      }

      id = R.id.cl_result;
      ConstraintLayout clResult = ViewBindings.findChildViewById(rootView, id);
      if (clResult == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_success;
      ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess == null) {
        break missingId;
      }

      id = R.id.tv_addr;
      TextView tvAddr = ViewBindings.findChildViewById(rootView, id);
      if (tvAddr == null) {
        break missingId;
      }

      id = R.id.tv_server;
      TextView tvServer = ViewBindings.findChildViewById(rootView, id);
      if (tvServer == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityEasyConnerctBinding((ConstraintLayout) rootView, adView, btnGoBack, clNow,
          clResult, ivBack, ivIcon, ivSuccess, tvAddr, tvServer, tvStatus, tvTitle);
    }
    // Reached only through a break, with id holding the lookup that failed, and getResourceName
    // renders it as package:type/entry. For example, if tv_status is absent while the nine views
    // before it exist, the message ends in id/tv_status.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
