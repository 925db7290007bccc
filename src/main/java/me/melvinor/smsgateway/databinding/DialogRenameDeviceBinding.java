/*
 * Binds the rename-device dialog layout, R.layout.dialog_rename_device, exposing its text field
 * and the TextInputLayout beside it. inflate builds the tree, and bind looks up both views by ID,
 * throwing if either is absent, before the private constructor stores them.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import me.melvinor.smsgateway.R;

public final class DialogRenameDeviceBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextInputEditText editDeviceName;

  @NonNull
  public final TextInputLayout editDeviceNameLayout;

  private DialogRenameDeviceBinding(@NonNull FrameLayout rootView,
      @NonNull TextInputEditText editDeviceName, @NonNull TextInputLayout editDeviceNameLayout) {
    this.rootView = rootView;
    this.editDeviceName = editDeviceName;
    this.editDeviceNameLayout = editDeviceNameLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenameDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenameDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and then added by hand, so bind always receives the dialog's own root;
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_rename_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenameDeviceBinding bind(@NonNull View rootView) {
    int id;
    // Both lookups must succeed to reach the return; the first missing one breaks out with id
    // still set to it.
    missingId: {
      id = R.id.editDeviceName;
      TextInputEditText editDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (editDeviceName == null) {
        break missingId;
      }

      id = R.id.editDeviceNameLayout;
      TextInputLayout editDeviceNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (editDeviceNameLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new DialogRenameDeviceBinding((FrameLayout) rootView, editDeviceName,
          editDeviceNameLayout);
    }
    // Resolves the failing ID to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
