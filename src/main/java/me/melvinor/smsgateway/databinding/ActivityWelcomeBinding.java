/*
 * Binds the seven views of the welcome screen layout, R.layout.activity_welcome, into public final
 * fields. Either inflate overload builds the tree and forwards the root to bind. bind finds each
 * view by ID and throws on the first one absent; otherwise it hands all of them to the private
 * constructor. Any instance therefore holds a non-null reference in every field.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import me.melvinor.smsgateway.R;

public final class ActivityWelcomeBinding implements ViewBinding {
  /**
   * Top-level view of the layout; it must be a FrameLayout because bind casts to that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton buttonConnectToCalendo;

  @NonNull
  public final AppCompatImageButton buttonLanguage;

  @NonNull
  public final MaterialButton buttonRetry;

  @NonNull
  public final AppCompatImageButton linkAdvancedSettings;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textError;

  @NonNull
  public final TextView textGatewayOnlineStatus;

  /**
   * Private, so bind is the only place an instance is created, and each argument has already
   * passed its null check there.
   */
  private ActivityWelcomeBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonConnectToCalendo, @NonNull AppCompatImageButton buttonLanguage,
      @NonNull MaterialButton buttonRetry, @NonNull AppCompatImageButton linkAdvancedSettings,
      @NonNull ProgressBar progressBar, @NonNull TextView textError,
      @NonNull TextView textGatewayOnlineStatus) {
    this.rootView = rootView;
    this.buttonConnectToCalendo = buttonConnectToCalendo;
    this.buttonLanguage = buttonLanguage;
    this.buttonRetry = buttonRetry;
    this.linkAdvancedSettings = linkAdvancedSettings;
    this.progressBar = progressBar;
    this.textError = textError;
    this.textGatewayOnlineStatus = textGatewayOnlineStatus;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and without attaching; the caller places the returned
    // root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is handled here instead of by the inflater, because inflating with attach set
    // returns the parent rather than the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    // Left holding the last ID tried, which on a break is the missing one.
    int id;
    missingId: {
      // Checked in a fixed order; the first absent ID stops the search, so only that one is
      // reported even if more are missing.
      id = R.id.buttonConnectToCalendo;
      MaterialButton buttonConnectToCalendo = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnectToCalendo == null) {
        break missingId;
      }

      id = R.id.buttonLanguage;
      AppCompatImageButton buttonLanguage = ViewBindings.findChildViewById(rootView, id);
      if (buttonLanguage == null) {
        break missingId;
      }

      id = R.id.buttonRetry;
      MaterialButton buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.linkAdvancedSettings;
      AppCompatImageButton linkAdvancedSettings = ViewBindings.findChildViewById(rootView, id);
      if (linkAdvancedSettings == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.textError;
      TextView textError = ViewBindings.findChildViewById(rootView, id);
      if (textError == null) {
        break missingId;
      }

      id = R.id.textGatewayOnlineStatus;
      TextView textGatewayOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGatewayOnlineStatus == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view.
      return new ActivityWelcomeBinding((FrameLayout) rootView, buttonConnectToCalendo,
          buttonLanguage, buttonRetry, linkAdvancedSettings, progressBar, textError,
          textGatewayOnlineStatus);
    }
    // getResourceName yields the full name, such as package:id/textError, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
