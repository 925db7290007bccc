/*
 * Binds the home fragment layout, R.layout.fragment_home, whose root is a LinearLayoutCompat, and
 * exposes its twenty-three named views as public final fields. The inflate overloads build the
 * tree and pass its root to bind. bind looks up every view by ID in a fixed sequence and throws,
 * naming the view, at the first that is absent; otherwise it passes all of them to the private
 * constructor. That constructor is reachable only from bind, so a FragmentHomeBinding never exists
 * with a null field, and it keeps the same view instances for as long as the caller holds it.
 */
package me.melvinor.smsgateway.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import me.melvinor.smsgateway.R;

public final class FragmentHomeBinding implements ViewBinding {
  /**
   * Unlike the activity and dialog bindings, the root here is a LinearLayoutCompat; bind casts to
   * it, so changing the layout's top element to another type breaks binding at that cast.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * A ToggleButton, so it carries its own checked state in addition to click handling.
   */
  @NonNull
  public final ToggleButton buttonStart;

  /**
   * Local and remote server sections mirror each other: each has a card, header text, image and
   * GridLayout, and bind looks these up in the same paired order.
   */
  @NonNull
  public final MaterialCardView cardLocalServer;

  @NonNull
  public final MaterialCardView cardRemoteServer;

  @NonNull
  public final TextView headerLocalServer;

  @NonNull
  public final TextView headerRemoteServer;

  @NonNull
  public final ImageView imageLocalServer;

  @NonNull
  public final ImageView imageRemoteServer;

  @NonNull
  public final GridLayout layoutLocalServer;

  @NonNull
  public final GridLayout layoutRemoteServer;

  /**
   * Three SwitchCompat views, each with its own checked state, looked up together right after the
   * two grid layouts.
   */
  @NonNull
  public final SwitchCompat switchAutostart;

  @NonNull
  public final SwitchCompat switchUseLocalServer;

  @NonNull
  public final SwitchCompat switchUseRemoteServer;

  @NonNull
  public final TextView textConnectionStatus;

  /**
   * Local and remote detail texts each cover device ID, password and username; the local side adds
   * textLocalIP, the remote side has textRemoteAddress, and textPublicIP is a separate view from
   * both.
   */
  @NonNull
  public final TextView textLocalDeviceId;

  @NonNull
  public final TextView textLocalIP;

  @NonNull
  public final TextView textLocalPassword;

  @NonNull
  public final TextView textLocalUsername;

  @NonNull
  public final TextView textManagedByCalendo;

  @NonNull
  public final TextView textPublicIP;

  @NonNull
  public final TextView textRemoteAddress;

  @NonNull
  public final TextView textRemoteDeviceId;

  @NonNull
  public final TextView textRemotePassword;

  @NonNull
  public final TextView textRemoteUsername;

  /**
   * Parameters come in the same order bind looks the views up, which is alphabetical by ID. A new
   * view must go in the matching position in both this list and the call in bind; many share the
   * type TextView, so a swapped pair would still compile.
   */
  private FragmentHomeBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ToggleButton buttonStart, @NonNull MaterialCardView cardLocalServer,
      @NonNull MaterialCardView cardRemoteServer, @NonNull TextView headerLocalServer,
      @NonNull TextView headerRemoteServer, @NonNull ImageView imageLocalServer,
      @NonNull ImageView imageRemoteServer, @NonNull GridLayout layoutLocalServer,
      @NonNull GridLayout layoutRemoteServer, @NonNull SwitchCompat switchAutostart,
      @NonNull SwitchCompat switchUseLocalServer, @NonNull SwitchCompat switchUseRemoteServer,
      @NonNull TextView textConnectionStatus, @NonNull TextView textLocalDeviceId,
      @NonNull TextView textLocalIP, @NonNull TextView textLocalPassword,
      @NonNull TextView textLocalUsername, @NonNull TextView textManagedByCalendo,
      @NonNull TextView textPublicIP, @NonNull TextView textRemoteAddress,
      @NonNull TextView textRemoteDeviceId, @NonNull TextView textRemotePassword,
      @NonNull TextView textRemoteUsername) {
    this.rootView = rootView;
    this.buttonStart = buttonStart;
    this.cardLocalServer = cardLocalServer;
    this.cardRemoteServer = cardRemoteServer;
    this.headerLocalServer = headerLocalServer;
    this.headerRemoteServer = headerRemoteServer;
    this.imageLocalServer = imageLocalServer;
    this.imageRemoteServer = imageRemoteServer;
    this.layoutLocalServer = layoutLocalServer;
    this.layoutRemoteServer = layoutRemoteServer;
    this.switchAutostart = switchAutostart;
    this.switchUseLocalServer = switchUseLocalServer;
    this.switchUseRemoteServer = switchUseRemoteServer;
    this.textConnectionStatus = textConnectionStatus;
    this.textLocalDeviceId = textLocalDeviceId;
    this.textLocalIP = textLocalIP;
    this.textLocalPassword = textLocalPassword;
    this.textLocalUsername = textLocalUsername;
    this.textManagedByCalendo = textManagedByCalendo;
    this.textPublicIP = textPublicIP;
    this.textRemoteAddress = textRemoteAddress;
    this.textRemoteDeviceId = textRemoteDeviceId;
    this.textRemotePassword = textRemotePassword;
    this.textRemoteUsername = textRemoteUsername;
  }

  /**
   * Returns the LinearLayoutCompat that bind received, typed so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor laid out against a container until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, since with attach set it would return the parent and bind would
    // then search from the wrong view. A requested attach is done by addView afterwards, which
    // needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Tracks the ID under test so the failure path after the block can report it.
    int id;
    // Twenty-three lookups share one exit: any null breaks to the code below the block, so
    // reaching the return proves every view was found.
    missingId: {
      // Order matters only for error reporting: if, say, textLocalIP and textRemoteUsername were
      // both missing, textLocalIP is found absent first and is the one named in the exception.
      id = R.id.buttonStart;
      ToggleButton buttonStart = ViewBindings.findChildViewById(rootView, id);
      if (buttonStart == null) {
        break missingId;
      }

      id = R.id.cardLocalServer;
      MaterialCardView cardLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (cardLocalServer == null) {
        break missingId;
      }

      id = R.id.cardRemoteServer;
      MaterialCardView cardRemoteServer = ViewBindings.findChildViewById(rootView, id);
      if (cardRemoteServer == null) {
        break missingId;
      }

      id = R.id.headerLocalServer;
      TextView headerLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (headerLocalServer == null) {
        break missingId;
      }

      id = R.id.headerRemoteServer;
      TextView headerRemoteServer = ViewBindings.findChildViewById(rootView, id);
      if (headerRemoteServer == null) {
        break missingId;
      }

      id = R.id.imageLocalServer;
      ImageView imageLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (imageLocalServer == null) {
        break missingId;
      }

      id = R.id.imageRemoteServer;
      ImageView imageRemoteServer = ViewBindings.findChildViewById(rootView, id);
      if (imageRemoteServer == null) {
        break missingId;
      }

      id = R.id.layoutLocalServer;
      GridLayout layoutLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (layoutLocalServer == null) {
        break missingId;
      }

      id = R.id.layoutRemoteServer;
      GridLayout layoutRemoteServer = ViewBindings.findChildViewById(rootView, id);
      if (layoutRemoteServer == null) {
        break missingId;
      }

      id = R.id.switchAutostart;
      SwitchCompat switchAutostart = ViewBindings.findChildViewById(rootView, id);
      if (switchAutostart == null) {
        break missingId;
      }

      id = R.id.switchUseLocalServer;
      SwitchCompat switchUseLocalServer = ViewBindings.findChildViewById(rootView, id);
      if (switchUseLocalServer == null) {
        break missingId;
      }

      id = R.id.switchUseRemoteServer;
      SwitchCompat switchUseRemoteServer = ViewBindings.findChildViewById(rootView, id);
      if (switchUseRemoteServer == null) {
        break missingId;
      }

      id = R.id.textConnectionStatus;
      TextView textConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (textConnectionStatus == null) {
        break missingId;
      }

      id = R.id.textLocalDeviceId;
      TextView textLocalDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (textLocalDeviceId == null) {
        break missingId;
      }

      id = R.id.textLocalIP;
      TextView textLocalIP = ViewBindings.findChildViewById(rootView, id);
      if (textLocalIP == null) {
        break missingId;
      }

      id = R.id.textLocalPassword;
      TextView textLocalPassword = ViewBindings.findChildViewById(rootView, id);
      if (textLocalPassword == null) {
        break missingId;
      }

      id = R.id.textLocalUsername;
      TextView textLocalUsername = ViewBindings.findChildViewById(rootView, id);
      if (textLocalUsername == null) {
        break missingId;
      }

      id = R.id.textManagedByCalendo;
      TextView textManagedByCalendo = ViewBindings.findChildViewById(rootView, id);
      if (textManagedByCalendo == null) {
        break missingId;
      }

      id = R.id.textPublicIP;
      TextView textPublicIP = ViewBindings.findChildViewById(rootView, id);
      if (textPublicIP == null) {
        break missingId;
      }

      id = R.id.textRemoteAddress;
      TextView textRemoteAddress = ViewBindings.findChildViewById(rootView, id);
      if (textRemoteAddress == null) {
        break missingId;
      }

      id = R.id.textRemoteDeviceId;
      TextView textRemoteDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (textRemoteDeviceId == null) {
        break missingId;
      }

      id = R.id.textRemotePassword;
      TextView textRemotePassword = ViewBindings.findChildViewById(rootView, id);
      if (textRemotePassword == null) {
        break missingId;
      }

      id = R.id.textRemoteUsername;
      TextView textRemoteUsername = ViewBindings.findChildViewById(rootView, id);
      if (textRemoteUsername == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters exactly; the cast fails with
      // ClassCastException if the root view is not a LinearLayoutCompat.
      return new FragmentHomeBinding((LinearLayoutCompat) rootView, buttonStart, cardLocalServer,
          cardRemoteServer, headerLocalServer, headerRemoteServer, imageLocalServer,
          imageRemoteServer, layoutLocalServer, layoutRemoteServer, switchAutostart,
          switchUseLocalServer, switchUseRemoteServer, textConnectionStatus, textLocalDeviceId,
          textLocalIP, textLocalPassword, textLocalUsername, textManagedByCalendo, textPublicIP,
          textRemoteAddress, textRemoteDeviceId, textRemotePassword, textRemoteUsername);
    }
    // Converts the numeric ID to its package-qualified resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing view ends binding here; no partly filled FragmentHomeBinding is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
