/*
 * Gives typed access to the views of the activity_auto_send layout: a ScrollView root holding a
 * status text, two buttons, a switch, check boxes, radio buttons and a radio group. Either inflate
 * overload inflates the layout and hands its root to bind. bind looks up each child by id and only
 * then calls the private constructor, so every instance holds all seventeen child views. If a view
 * is not found, bind throws a NullPointerException naming that view's id, and a root that is not a
 * ScrollView fails the cast in bind. Callers use getRoot as the content view and the public fields
 * to read or set the widgets.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ActivityAutoSendBinding implements ViewBinding {
  /**
   * Root of the inflated layout, kept private and reachable only through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view field is set once by the constructor from a lookup in bind, and none is ever
   * null, because bind throws before construction if any lookup fails.
   */
  @NonNull
  public final TextView accessibilityStatusText;

  @NonNull
  public final Button appInfoButton;

  @NonNull
  public final Switch autoSendSwitch;

  @NonNull
  public final CheckBox cbDuringCall;

  @NonNull
  public final CheckBox cbEndCall;

  @NonNull
  public final CheckBox cbIncoming;

  @NonNull
  public final CheckBox cbMissed;

  @NonNull
  public final CheckBox cbOpenEndCall;

  @NonNull
  public final CheckBox cbOpenIncoming;

  @NonNull
  public final CheckBox cbOpenMissed;

  @NonNull
  public final CheckBox cbOpenOutgoing;

  @NonNull
  public final CheckBox cbOutgoing;

  @NonNull
  public final Button enableAccessibilityButton;

  @NonNull
  public final RadioButton rbWaAuto;

  @NonNull
  public final RadioButton rbWaBusiness;

  @NonNull
  public final RadioButton rbWaRegular;

  @NonNull
  public final RadioGroup waChoiceGroup;

  /**
   * Private so that bind is the only way to build an instance; it only stores the views it is
   * given and checks nothing itself.
   */
  private ActivityAutoSendBinding(@NonNull ScrollView rootView,
      @NonNull TextView accessibilityStatusText, @NonNull Button appInfoButton,
      @NonNull Switch autoSendSwitch, @NonNull CheckBox cbDuringCall, @NonNull CheckBox cbEndCall,
      @NonNull CheckBox cbIncoming, @NonNull CheckBox cbMissed, @NonNull CheckBox cbOpenEndCall,
      @NonNull CheckBox cbOpenIncoming, @NonNull CheckBox cbOpenMissed,
      @NonNull CheckBox cbOpenOutgoing, @NonNull CheckBox cbOutgoing,
      @NonNull Button enableAccessibilityButton, @NonNull RadioButton rbWaAuto,
      @NonNull RadioButton rbWaBusiness, @NonNull RadioButton rbWaRegular,
      @NonNull RadioGroup waChoiceGroup) {
    this.rootView = rootView;
    this.accessibilityStatusText = accessibilityStatusText;
    this.appInfoButton = appInfoButton;
    this.autoSendSwitch = autoSendSwitch;
    this.cbDuringCall = cbDuringCall;
    this.cbEndCall = cbEndCall;
    this.cbIncoming = cbIncoming;
    this.cbMissed = cbMissed;
    this.cbOpenEndCall = cbOpenEndCall;
    this.cbOpenIncoming = cbOpenIncoming;
    this.cbOpenMissed = cbOpenMissed;
    this.cbOpenOutgoing = cbOpenOutgoing;
    this.cbOutgoing = cbOutgoing;
    this.enableAccessibilityButton = enableAccessibilityButton;
    this.rbWaAuto = rbWaAuto;
    this.rbWaBusiness = rbWaBusiness;
    this.rbWaRegular = rbWaRegular;
    this.waChoiceGroup = waChoiceGroup;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoSendBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated detached, and the layout_ attributes on the layout's
    // root element have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoSendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params are built for that container.
    // Attaching is done by hand below, so the inflated root, not the parent, is what gets bound.
    View root = inflater.inflate(R.layout.activity_auto_send, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoSendBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.accessibilityStatusText;
      // Lookups run in this fixed order, so when several views are missing the error names the
      // first in the order. For example, with both appInfoButton and cbMissed absent it reports
      // appInfoButton.
      TextView accessibilityStatusText = ViewBindings.findChildViewById(rootView, id);
      if (accessibilityStatusText == null) {
        break missingId;
      }

      id = R.id.appInfoButton;
      Button appInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (appInfoButton == null) {
        break missingId;
      }

      id = R.id.autoSendSwitch;
      Switch autoSendSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoSendSwitch == null) {
        break missingId;
      }

      id = R.id.cbDuringCall;
      CheckBox cbDuringCall = ViewBindings.findChildViewById(rootView, id);
      if (cbDuringCall == null) {
        break missingId;
      }

      id = R.id.cbEndCall;
      CheckBox cbEndCall = ViewBindings.findChildViewById(rootView, id);
      if (cbEndCall == null) {
        break missingId;
      }

      id = R.id.cbIncoming;
      CheckBox cbIncoming = ViewBindings.findChildViewById(rootView, id);
      if (cbIncoming == null) {
        break missingId;
      }

      id = R.id.cbMissed;
      CheckBox cbMissed = ViewBindings.findChildViewById(rootView, id);
      if (cbMissed == null) {
        break missingId;
      }

      id = R.id.cbOpenEndCall;
      CheckBox cbOpenEndCall = ViewBindings.findChildViewById(rootView, id);
      if (cbOpenEndCall == null) {
        break missingId;
      }

      id = R.id.cbOpenIncoming;
      CheckBox cbOpenIncoming = ViewBindings.findChildViewById(rootView, id);
      if (cbOpenIncoming == null) {
        break missingId;
      }

      id = R.id.cbOpenMissed;
      CheckBox cbOpenMissed = ViewBindings.findChildViewById(rootView, id);
      if (cbOpenMissed == null) {
        break missingId;
      }

      id = R.id.cbOpenOutgoing;
      CheckBox cbOpenOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (cbOpenOutgoing == null) {
        break missingId;
      }

      id = R.id.cbOutgoing;
      CheckBox cbOutgoing = ViewBindings.findChildViewById(rootView, id);
      if (cbOutgoing == null) {
        break missingId;
      }

      id = R.id.enableAccessibilityButton;
      Button enableAccessibilityButton = ViewBindings.findChildViewById(rootView, id);
      if (enableAccessibilityButton == null) {
        break missingId;
      }

      id = R.id.rbWaAuto;
      RadioButton rbWaAuto = ViewBindings.findChildViewById(rootView, id);
      if (rbWaAuto == null) {
        break missingId;
      }

      id = R.id.rbWaBusiness;
      RadioButton rbWaBusiness = ViewBindings.findChildViewById(rootView, id);
      if (rbWaBusiness == null) {
        break missingId;
      }

      id = R.id.rbWaRegular;
      RadioButton rbWaRegular = ViewBindings.findChildViewById(rootView, id);
      if (rbWaRegular == null) {
        break missingId;
      }

      id = R.id.waChoiceGroup;
      RadioGroup waChoiceGroup = ViewBindings.findChildViewById(rootView, id);
      if (waChoiceGroup == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ScrollView; any other root type throws
      // ClassCastException here, after all child lookups have succeeded.
      return new ActivityAutoSendBinding((ScrollView) rootView, accessibilityStatusText,
          appInfoButton, autoSendSwitch, cbDuringCall, cbEndCall, cbIncoming, cbMissed,
          cbOpenEndCall, cbOpenIncoming, cbOpenMissed, cbOpenOutgoing, cbOutgoing,
          enableAccessibilityButton, rbWaAuto, rbWaBusiness, rbWaRegular, waChoiceGroup);
    }
    // This is reached only through a break. getResourceName turns the numeric id into its full
    // name, so a missing cbMissed is reported as "com.obmelor.app:id/cbMissed".
    String missingId = rootView.getResources().getResourceName(id);
    // This NullPointerException reports a view missing from the layout, not a null argument, and
    // it propagates unchanged out of both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
