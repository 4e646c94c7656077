/*
 * Gives typed access to the splash screen's views. inflate loads activity_splash, adds it to the
 * parent when asked, then hands the root to bind. bind looks up each child by id in a fixed order
 * and builds the binding only when every lookup succeeds. Every field is final and set once in the
 * private constructor, so getRoot and the public fields always refer to the views bind found.
 */
package com.calretra.proxy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calretra.proxy.R;

/**
 * Typed handles to the five views in activity_splash; bind either fills every field or throws.
 */
public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout agree;

  @NonNull
  public final AppCompatButton btnEnter;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView tvAgreementPrivacy;

  /**
   * Private, so every instance comes through bind, which has already checked that each view is
   * present.
   */
  private ActivitySplashBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout agree, @NonNull AppCompatButton btnEnter, @NonNull CheckBox checkbox, @NonNull ProgressBar loading, @NonNull TextView tvAgreementPrivacy) {
    this.rootView = rootView;
    this.agree = agree;
    this.btnEnter = btnEnter;
    this.checkbox = checkbox;
    this.loading = loading;
    this.tvAgreementPrivacy = tvAgreementPrivacy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated standalone and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view itself afterwards, so bind gets the
    // layout's own root rather than the parent that inflating with attach would return.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; a null parent throws
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it names the first view that was missing.
    int id;
    // Labelled block: any failed lookup breaks out to the throw below and skips the constructor.
    missingId: {
      id = R.id.agree;
      LinearLayout agree = ViewBindings.findChildViewById(rootView, id);
      if (agree == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      AppCompatButton btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.tv_agreement_privacy;
      TextView tvAgreementPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvAgreementPrivacy == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException.
      return new ActivitySplashBinding((ConstraintLayout) rootView, agree, btnEnter, checkbox, loading, tvAgreementPrivacy);
    }
    // Turns the numeric id into its resource name, in the form package:id/btn_enter, so the
    // message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
