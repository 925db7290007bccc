/*
 * Holds direct references to the eleven views of the status screen layout, so callers reach them
 * without repeated lookups. The two inflate methods build the view tree from
 * R.layout.activity_status and hand its root to bind. bind locates each required view by ID and
 * passes all of them to the private constructor. bind is the only path to an instance, so every
 * public field is non-null once one exists. A layout missing any of the IDs fails with an
 * exception instead of producing a partial binding.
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
import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

public final class ActivityStatusBinding implements ViewBinding {
  /**
   * Layout root, kept private and exposed through getRoot; bind casts the view it receives to
   * FrameLayout, so the layout's top element must be one.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton buttonDisconnect;

  @NonNull
  public final MaterialButton buttonGatewayStatusToggle;

  @NonNull
  public final AppCompatImageButton buttonLanguage;

  @NonNull
  public final MaterialCardView cardDeviceName;

  @NonNull
  public final AppCompatImageButton linkAdvancedSettings;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView textConfigurationWarnings;

  @NonNull
  public final TextView textConnectedAs;

  @NonNull
  public final TextView textDeviceName;

  @NonNull
  public final TextView textGatewayOnlineStatus;

  @NonNull
  public final TextView textGatewayStatus;

  private ActivityStatusBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton buttonDisconnect, @NonNull MaterialButton buttonGatewayStatusToggle,
      @NonNull AppCompatImageButton buttonLanguage, @NonNull MaterialCardView cardDeviceName,
      @NonNull AppCompatImageButton linkAdvancedSettings, @NonNull ProgressBar progressBar,
      @NonNull TextView textConfigurationWarnings, @NonNull TextView textConnectedAs,
      @NonNull TextView textDeviceName, @NonNull TextView textGatewayOnlineStatus,
      @NonNull TextView textGatewayStatus) {
    this.rootView = rootView;
    this.buttonDisconnect = buttonDisconnect;
    this.buttonGatewayStatusToggle = buttonGatewayStatusToggle;
    this.buttonLanguage = buttonLanguage;
    this.cardDeviceName = cardDeviceName;
    this.linkAdvancedSettings = linkAdvancedSettings;
    this.progressBar = progressBar;
    this.textConfigurationWarnings = textConfigurationWarnings;
    this.textConnectedAs = textConnectedAs;
    this.textDeviceName = textDeviceName;
    this.textGatewayOnlineStatus = textGatewayOnlineStatus;
    this.textGatewayStatus = textGatewayStatus;
  }

  /**
   * Returns the same view that bind received, typed as FrameLayout so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment; with a null parent LayoutInflater does not turn the
   * root's layout_ attributes into LayoutParams, so the container the caller later adds it to
   * decides its size.
   */
  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout root itself rather than
    // the parent. Attaching is then done by hand, which keeps bind working on the root in both
    // cases, while passing parent still lets the root's layout params be built for it.
    View root = inflater.inflate(R.layout.activity_status, parent, false);
    // A true flag with a null parent fails at addView, so attachToParent true needs a real parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatusBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up; when a lookup fails, the break leaves it set to that ID so the
    // error message can name it.
    int id;
    // Each lookup breaks out of this labeled block on the first missing view, and the block only
    // returns once all succeed, so falling past it always means a view was missing.
    missingId: {
      // Lookups run in this order, so with several views absent the first one here is reported;
      // e.g. if both buttonDisconnect and progressBar are missing, the message names
      // buttonDisconnect.
      id = R.id.buttonDisconnect;
      MaterialButton buttonDisconnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonDisconnect == null) {
        break missingId;
      }

      id = R.id.buttonGatewayStatusToggle;
      MaterialButton buttonGatewayStatusToggle = ViewBindings.findChildViewById(rootView, id);
      if (buttonGatewayStatusToggle == null) {
        break missingId;
      }

      id = R.id.buttonLanguage;
      AppCompatImageButton buttonLanguage = ViewBindings.findChildViewById(rootView, id);
      if (buttonLanguage == null) {
        break missingId;
      }

      id = R.id.cardDeviceName;
      MaterialCardView cardDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (cardDeviceName == null) {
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

      id = R.id.textConfigurationWarnings;
      TextView textConfigurationWarnings = ViewBindings.findChildViewById(rootView, id);
      if (textConfigurationWarnings == null) {
        break missingId;
      }

      id = R.id.textConnectedAs;
      TextView textConnectedAs = ViewBindings.findChildViewById(rootView, id);
      if (textConnectedAs == null) {
        break missingId;
      }

      id = R.id.textDeviceName;
      TextView textDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceName == null) {
        break missingId;
      }

      id = R.id.textGatewayOnlineStatus;
      TextView textGatewayOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGatewayOnlineStatus == null) {
        break missingId;
      }

      id = R.id.textGatewayStatus;
      TextView textGatewayStatus = ViewBindings.findChildViewById(rootView, id);
      if (textGatewayStatus == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a FrameLayout, even when every
      // child view was found.
      return new ActivityStatusBinding((FrameLayout) rootView, buttonDisconnect,
          buttonGatewayStatusToggle, buttonLanguage, cardDeviceName, linkAdvancedSettings,
          progressBar, textConfigurationWarnings, textConnectedAs, textDeviceName,
          textGatewayOnlineStatus, textGatewayStatus);
    }
    // Turns the numeric ID into its full resource name, of the form package:id/name, so the
    // message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException whichever view was missing; the caller gets no usable binding
    // from this layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
