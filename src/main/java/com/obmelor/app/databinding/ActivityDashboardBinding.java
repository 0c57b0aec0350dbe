/*
 * Binds the activity_dashboard layout, whose LinearLayout root holds the dashboard's buttons, two
 * text views, a switch and an included update banner. The inflate overloads inflate the layout and
 * hand the root to bind. bind finds each child by id, wraps the banner in its own
 * ViewUpdateBannerBinding, and only then builds the instance. If a view is missing, it throws a
 * NullPointerException naming the first view it cannot find.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ActivityDashboardBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button autoSendButton;

  @NonNull
  public final TextView businessNameText;

  @NonNull
  public final Button diagnosticsButton;

  @NonNull
  public final Button logoutButton;

  @NonNull
  public final Button permissionsButton;

  @NonNull
  public final Switch serviceToggle;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final Button templatesButton;

  /**
   * A nested binding rather than a View: callers reach the banner's own views through this field's
   * fields.
   */
  @NonNull
  public final ViewUpdateBannerBinding updateBanner;

  /**
   * Private, so bind is its only caller and every field, including the nested banner binding, is
   * non-null once built.
   */
  private ActivityDashboardBinding(@NonNull LinearLayout rootView, @NonNull Button autoSendButton,
      @NonNull TextView businessNameText, @NonNull Button diagnosticsButton,
      @NonNull Button logoutButton, @NonNull Button permissionsButton,
      @NonNull Switch serviceToggle, @NonNull TextView statusText, @NonNull Button templatesButton,
      @NonNull ViewUpdateBannerBinding updateBanner) {
    this.rootView = rootView;
    this.autoSendButton = autoSendButton;
    this.businessNameText = businessNameText;
    this.diagnosticsButton = diagnosticsButton;
    this.logoutButton = logoutButton;
    this.permissionsButton = permissionsButton;
    this.serviceToggle = serviceToggle;
    this.statusText = statusText;
    this.templatesButton = templatesButton;
    this.updateBanner = updateBanner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params; attaching happens below, so bind always
    // receives the inflated layout root.
    View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
    // attachToParent true with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.autoSendButton;
      Button autoSendButton = ViewBindings.findChildViewById(rootView, id);
      if (autoSendButton == null) {
        break missingId;
      }

      id = R.id.businessNameText;
      TextView businessNameText = ViewBindings.findChildViewById(rootView, id);
      if (businessNameText == null) {
        break missingId;
      }

      id = R.id.diagnosticsButton;
      Button diagnosticsButton = ViewBindings.findChildViewById(rootView, id);
      if (diagnosticsButton == null) {
        break missingId;
      }

      id = R.id.logoutButton;
      Button logoutButton = ViewBindings.findChildViewById(rootView, id);
      if (logoutButton == null) {
        break missingId;
      }

      id = R.id.permissionsButton;
      Button permissionsButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionsButton == null) {
        break missingId;
      }

      id = R.id.serviceToggle;
      Switch serviceToggle = ViewBindings.findChildViewById(rootView, id);
      if (serviceToggle == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.templatesButton;
      Button templatesButton = ViewBindings.findChildViewById(rootView, id);
      if (templatesButton == null) {
        break missingId;
      }

      id = R.id.updateBanner;
      // The banner is first found as a plain View so that the same null check and break apply to
      // it as to any other child.
      View updateBanner = ViewBindings.findChildViewById(rootView, id);
      if (updateBanner == null) {
        break missingId;
      }
      // The found view is the root of the banner layout, so it is passed to the banner binding's
      // own bind; anything that call throws passes straight out of this method.
      ViewUpdateBannerBinding binding_updateBanner = ViewUpdateBannerBinding.bind(updateBanner);

      // Requires the layout's root to be a LinearLayout; otherwise this throws ClassCastException.
      return new ActivityDashboardBinding((LinearLayout) rootView, autoSendButton, businessNameText,
          diagnosticsButton, logoutButton, permissionsButton, serviceToggle, statusText,
          templatesButton, binding_updateBanner);
    }
    // Reached only by a break, with id still holding the first lookup that failed, so a missing
    // statusText is reported as com.obmelor.app:id/statusText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
