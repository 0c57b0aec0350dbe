/*
 * Holds typed references to one template field row: a channel label and a message editor inside a
 * linear layout root. inflate builds a row and bind wraps an existing one. bind looks up both
 * children by id and throws with the missing view's resource name if either is absent.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ItemTemplateFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView channelLabel;

  @NonNull
  public final EditText messageEditText;

  private ItemTemplateFieldBinding(@NonNull LinearLayout rootView,
      @NonNull TextView channelLabel, @NonNull EditText messageEditText) {
    this.rootView = rootView;
    this.channelLabel = channelLabel;
    this.messageEditText = messageEditText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTemplateFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTemplateFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. With attachToParent true the row is added
    // to parent by the next lines, so a null parent is allowed only when attachToParent is false.
    View root = inflater.inflate(R.layout.item_template_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // channelLabel is checked first, so if both views are missing the error names channelLabel.
    missingId: {
      id = R.id.channelLabel;
      TextView channelLabel = ViewBindings.findChildViewById(rootView, id);
      if (channelLabel == null) {
        break missingId;
      }

      id = R.id.messageEditText;
      EditText messageEditText = ViewBindings.findChildViewById(rootView, id);
      if (messageEditText == null) {
        break missingId;
      }

      // Both views were found at this point, and the cast requires the row's root to be a
      // LinearLayout.
      return new ItemTemplateFieldBinding((LinearLayout) rootView, channelLabel, messageEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
