/*
 * Holds typed references to the login layout's views: two text inputs, a login button, an error
 * text and an included update banner. Both inflate overloads end in bind, which finds each child
 * by id and throws if one is absent, so a returned binding always has every field set.
 */
package com.obmelor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmelor.app.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final EditText passwordInput;

  /**
   * This is a nested binding rather than a view. bind wraps the included banner layout in its own
   * binding, so the banner's buttons and texts are reached through this field.
   */
  @NonNull
  public final ViewUpdateBannerBinding updateBanner;

  @NonNull
  public final EditText usernameInput;

  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView errorText,
      @NonNull Button loginButton, @NonNull EditText passwordInput,
      @NonNull ViewUpdateBannerBinding updateBanner, @NonNull EditText usernameInput) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.updateBanner = updateBanner;
    this.usernameInput = usernameInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it. Attaching is done
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first absent
    // view in this order. For example, if errorText is found but loginButton is not, the message
    // reports the loginButton resource name.
    missingId: {
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.updateBanner;
      View updateBanner = ViewBindings.findChildViewById(rootView, id);
      if (updateBanner == null) {
        break missingId;
      }
      // If the banner layout lacks one of its own children, this call throws its own exception
      // naming that child, before usernameInput is ever checked.
      ViewUpdateBannerBinding binding_updateBanner = ViewUpdateBannerBinding.bind(updateBanner);

      id = R.id.usernameInput;
      EditText usernameInput = ViewBindings.findChildViewById(rootView, id);
      if (usernameInput == null) {
        break missingId;
      }

      return new ActivityLoginBinding((ScrollView) rootView, errorText, loginButton, passwordInput,
          binding_updateBanner, usernameInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
