/*
 * Holds typed references to the permissions layout inside a scroll view: three grant buttons,
 * three status texts and a continue button. inflate builds the layout and hands its root to bind,
 * and bind can also wrap a tree that already exists. bind checks all seven children in a fixed
 * order and throws on the first absent one, so no field of a returned binding is null.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ActivityPermissionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView batteryStatusText;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final Button grantBatteryButton;

  @NonNull
  public final Button grantOverlayButton;

  @NonNull
  public final Button grantRuntimeButton;

  @NonNull
  public final TextView overlayStatusText;

  @NonNull
  public final TextView runtimeStatusText;

  private ActivityPermissionsBinding(@NonNull ScrollView rootView,
      @NonNull TextView batteryStatusText, @NonNull Button continueButton,
      @NonNull Button grantBatteryButton, @NonNull Button grantOverlayButton,
      @NonNull Button grantRuntimeButton, @NonNull TextView overlayStatusText,
      @NonNull TextView runtimeStatusText) {
    this.rootView = rootView;
    this.batteryStatusText = batteryStatusText;
    this.continueButton = continueButton;
    this.grantBatteryButton = grantBatteryButton;
    this.grantOverlayButton = grantOverlayButton;
    this.grantRuntimeButton = grantRuntimeButton;
    this.overlayStatusText = overlayStatusText;
    this.runtimeStatusText = runtimeStatusText;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPermissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. With attachToParent true the root is added with addView,
    // so parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_permissions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPermissionsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block is a single exit for every failed lookup. A break skips the constructor
    // and falls through to the exception below, carrying the id assigned just before the failed
    // search.
    missingId: {
      id = R.id.batteryStatusText;
      TextView batteryStatusText = ViewBindings.findChildViewById(rootView, id);
      if (batteryStatusText == null) {
        break missingId;
      }

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.grantBatteryButton;
      Button grantBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (grantBatteryButton == null) {
        break missingId;
      }

      id = R.id.grantOverlayButton;
      Button grantOverlayButton = ViewBindings.findChildViewById(rootView, id);
      if (grantOverlayButton == null) {
        break missingId;
      }

      id = R.id.grantRuntimeButton;
      Button grantRuntimeButton = ViewBindings.findChildViewById(rootView, id);
      if (grantRuntimeButton == null) {
        break missingId;
      }

      id = R.id.overlayStatusText;
      TextView overlayStatusText = ViewBindings.findChildViewById(rootView, id);
      if (overlayStatusText == null) {
        break missingId;
      }

      id = R.id.runtimeStatusText;
      TextView runtimeStatusText = ViewBindings.findChildViewById(rootView, id);
      if (runtimeStatusText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast requires the layout root to be a
      // ScrollView, and any other root type throws ClassCastException.
      return new ActivityPermissionsBinding((ScrollView) rootView, batteryStatusText, continueButton,
          grantBatteryButton, grantOverlayButton, grantRuntimeButton, overlayStatusText,
          runtimeStatusText);
    }
    // The numeric id is turned into its resource name for the message. For example, if only
    // runtimeStatusText were absent, the six earlier lookups pass and the message ends with that
    // view's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
