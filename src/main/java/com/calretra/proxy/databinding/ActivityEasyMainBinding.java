/*
 * Maps the views of the activity_easy_main layout onto typed final fields, fifteen children plus
 * the root. Both inflate overloads inflate the layout and pass its root to bind. bind looks up
 * each child by id in a fixed order and either returns a fully populated binding or throws naming
 * the first id it could not find. Since every field is checked before the constructor runs,
 * callers can use any of them without null checks.
 */
package com.calretra.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calretra.proxy.R;

public final class ActivityEasyMainBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast to ConstraintLayout in bind and reachable only through
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final ConstraintLayout clNode;

  @NonNull
  public final AppCompatButton connect;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivTable;

  @NonNull
  public final ConstraintLayout ll2;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvNode;

  @NonNull
  public final TextView tvPing;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUpload;

  /**
   * Private, so the only way in is bind, which guarantees each argument is non-null.
   */
  private ActivityEasyMainBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout adView,
      @NonNull ConstraintLayout clNode, @NonNull AppCompatButton connect, @NonNull ImageView ivIcon,
      @NonNull ImageView ivMenu, @NonNull ImageView ivRight, @NonNull ImageView ivTable,
      @NonNull ConstraintLayout ll2, @NonNull ProgressBar loading, @NonNull TextView tvDownload,
      @NonNull TextView tvNode, @NonNull TextView tvPing, @NonNull TextView tvTime,
      @NonNull TextView tvTitle, @NonNull TextView tvUpload) {
    this.rootView = rootView;
    this.adView = adView;
    this.clNode = clNode;
    this.connect = connect;
    this.ivIcon = ivIcon;
    this.ivMenu = ivMenu;
    this.ivRight = ivRight;
    this.ivTable = ivTable;
    this.ll2 = ll2;
    this.loading = loading;
    this.tvDownload = tvDownload;
    this.tvNode = tvNode;
    this.tvPing = tvPing;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.tvUpload = tvUpload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root keeps no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so that inflate returns the layout root rather than the
    // parent. The parent, if any, only shapes the layout params. Passing attachToParent true with
    // a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_easy_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // All checking happens in bind, so a layout lacking one of these views fails at inflate time
    // rather than when the field is first used.
    return bind(root);
  }

  @NonNull
  public static ActivityEasyMainBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      // Lookups run in this order, and that order decides which id is reported when several views
      // are missing.
      id = R.id.adView;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cl_node;
      ConstraintLayout clNode = ViewBindings.findChildViewById(rootView, id);
      if (clNode == null) {
        break missingId;
      }

      id = R.id.connect;
      AppCompatButton connect = ViewBindings.findChildViewById(rootView, id);
      if (connect == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_menu;
      ImageView ivMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.iv_table;
      ImageView ivTable = ViewBindings.findChildViewById(rootView, id);
      if (ivTable == null) {
        break missingId;
      }

      id = R.id.ll_2;
      ConstraintLayout ll2 = ViewBindings.findChildViewById(rootView, id);
      if (ll2 == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_node;
      TextView tvNode = ViewBindings.findChildViewById(rootView, id);
      if (tvNode == null) {
        break missingId;
      }

      id = R.id.tv_ping;
      TextView tvPing = ViewBindings.findChildViewById(rootView, id);
      if (tvPing == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_upload;
      TextView tvUpload = ViewBindings.findChildViewById(rootView, id);
      if (tvUpload == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type makes this cast throw
      // ClassCastException.
      return new ActivityEasyMainBinding((ConstraintLayout) rootView, adView, clNode, connect,
          ivIcon, ivMenu, ivRight, ivTable, ll2, loading, tvDownload, tvNode, tvPing, tvTime,
          tvTitle, tvUpload);
    }
    // Only a break reaches this line, and id still names the lookup that failed. For example, if
    // tv_ping is missing while the eleven views before it are found, getResourceName gives
    // package:id/tv_ping, and the message ends with that name.
    String missingId = rootView.getResources().getResourceName(id);
    // A single id is reported per failure, the earliest one missing in lookup order.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
