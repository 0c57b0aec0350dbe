/*
 * Holds typed references to the update banner layout: a title, release notes, and download and
 * later buttons inside a linear layout root. The same class serves standalone inflation and an
 * included banner, since ActivityLoginBinding calls bind on its included view. bind finds the four
 * children by id and throws if any is missing.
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

public final class ViewUpdateBannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, so bannerRoot and getRoot() return one view under two
   * names.
   */
  @NonNull
  public final LinearLayout bannerRoot;

  @NonNull
  public final Button updateDownloadButton;

  @NonNull
  public final Button updateLaterButton;

  @NonNull
  public final TextView updateNotes;

  @NonNull
  public final TextView updateTitle;

  private ViewUpdateBannerBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout bannerRoot,
      @NonNull Button updateDownloadButton, @NonNull Button updateLaterButton,
      @NonNull TextView updateNotes, @NonNull TextView updateTitle) {
    this.rootView = rootView;
    this.bannerRoot = bannerRoot;
    this.updateDownloadButton = updateDownloadButton;
    this.updateLaterButton = updateLaterButton;
    this.updateNotes = updateNotes;
    this.updateTitle = updateTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUpdateBannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewUpdateBannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView below, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.view_update_banner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewUpdateBannerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // bannerRoot is not searched for: it is the root view itself, cast directly, so no id check
      // or break can fail for it. A root that is not a LinearLayout throws ClassCastException here
      // instead.
      LinearLayout bannerRoot = (LinearLayout) rootView;

      id = R.id.updateDownloadButton;
      Button updateDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (updateDownloadButton == null) {
        break missingId;
      }

      id = R.id.updateLaterButton;
      Button updateLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (updateLaterButton == null) {
        break missingId;
      }

      id = R.id.updateNotes;
      TextView updateNotes = ViewBindings.findChildViewById(rootView, id);
      if (updateNotes == null) {
        break missingId;
      }

      id = R.id.updateTitle;
      TextView updateTitle = ViewBindings.findChildViewById(rootView, id);
      if (updateTitle == null) {
        break missingId;
      }

      return new ViewUpdateBannerBinding((LinearLayout) rootView, bannerRoot, updateDownloadButton,
          updateLaterButton, updateNotes, updateTitle);
    }
    // id still holds the last assigned value, which names the view that was not found. With
    // updateNotes absent, the two buttons pass and the message names updateNotes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
