/*
 * Holds typed references to the floating layout: a close control typed as a TextView and a send
 * button, both inside a linear layout root. inflate creates the layout and bind finds both
 * children by id. If either is absent, bind throws a NullPointerException with that view's
 * resource name.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class FloatingButtonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView floatingCloseButton;

  @NonNull
  public final Button floatingSendButton;

  private FloatingButtonBinding(@NonNull LinearLayout rootView,
      @NonNull TextView floatingCloseButton, @NonNull Button floatingSendButton) {
    this.rootView = rootView;
    this.floatingCloseButton = floatingCloseButton;
    this.floatingSendButton = floatingSendButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below rather than by the inflater, so parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.floating_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The close control is looked up first, so if both views are missing the message names
    // floatingCloseButton rather than floatingSendButton.
    missingId: {
      id = R.id.floatingCloseButton;
      TextView floatingCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingCloseButton == null) {
        break missingId;
      }

      id = R.id.floatingSendButton;
      Button floatingSendButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingSendButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout, and any other root type throws
      // ClassCastException.
      return new FloatingButtonBinding((LinearLayout) rootView, floatingCloseButton,
          floatingSendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
