/*
 * Maps the views of the activity_easy_servers layout onto typed final fields, six children plus
 * the root. The inflate overloads inflate the layout and pass its root to bind. bind looks up each
 * child by id in a fixed order and throws naming the first one absent, so a returned binding has
 * every field set.
 */
package com.calretra.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calretra.proxy.R;

public final class ActivityEasyServersBinding implements ViewBinding {
  /**
   * Root of the inflated layout, cast to ConstraintLayout in bind and exposed via getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clFast;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFast;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final RecyclerView rvServers;

  @NonNull
  public final TextView tvTitle;

  private ActivityEasyServersBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clFast, @NonNull ImageView ivBack, @NonNull ImageView ivFast,
      @NonNull ProgressBar loading, @NonNull RecyclerView rvServers, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.clFast = clFast;
    this.ivBack = ivBack;
    this.ivFast = ivFast;
    this.loading = loading;
    this.rvServers = rvServers;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyServersBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no container layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that inflate returns the layout root; addView below attaches it instead.
    // A null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_easy_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyServersBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.cl_fast;
      ConstraintLayout clFast = ViewBindings.findChildViewById(rootView, id);
      if (clFast == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_fast;
      ImageView ivFast = ViewBindings.findChildViewById(rootView, id);
      if (ivFast == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.rv_servers;
      RecyclerView rvServers = ViewBindings.findChildViewById(rootView, id);
      if (rvServers == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityEasyServersBinding((ConstraintLayout) rootView, clFast, ivBack, ivFast,
          loading, rvServers, tvTitle);
    }
    // Only a break leads here. For example, if rv_servers is missing while the four views before
    // it exist, the message ends with package:id/rv_servers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
