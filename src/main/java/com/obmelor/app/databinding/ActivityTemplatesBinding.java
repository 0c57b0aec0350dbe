/*
 * Holds typed references to the templates layout, whose linear layout root contains a fields
 * container, a hint text, a progress bar and a save-all button. inflate builds the layout and
 * passes the root to bind, which finds the four children by id and throws if any is missing.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ActivityTemplatesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a LinearLayout, so callers get a container they can add views to without a cast.
   */
  @NonNull
  public final LinearLayout fieldsContainer;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button saveAllButton;

  private ActivityTemplatesBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fieldsContainer, @NonNull TextView hintText,
      @NonNull ProgressBar progressBar, @NonNull Button saveAllButton) {
    this.rootView = rootView;
    this.fieldsContainer = fieldsContainer;
    this.hintText = hintText;
    this.progressBar = progressBar;
    this.saveAllButton = saveAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTemplatesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTemplatesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so attaching depends only on attachToParent. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_templates, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTemplatesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The id is assigned before each search, so after a break it names the view that was not
    // found. With hintText absent, fieldsContainer passes and the error names hintText.
    missingId: {
      id = R.id.fieldsContainer;
      LinearLayout fieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldsContainer == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.saveAllButton;
      Button saveAllButton = ViewBindings.findChildViewById(rootView, id);
      if (saveAllButton == null) {
        break missingId;
      }

      // Only reached when all four lookups found a view. The root itself must be a LinearLayout
      // for this cast to succeed.
      return new ActivityTemplatesBinding((LinearLayout) rootView, fieldsContainer, hintText,
          progressBar, saveAllButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
