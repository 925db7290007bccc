/*
 * Persists the gateway switch, the device registration and the login in the shared app
 * preferences, and commits each write synchronously. RegistrationInfo pairs the device id with the
 * bearer token that every gateway call uses after registration.
 */
package me.melvinor.smsgateway.modules.gateway

import android.content.Context
import androidx.core.content.edit
import me.melvinor.smsgateway.helpers.appPreferences

/**
 * The device's registration with the cloud gateway.
 */
data class RegistrationInfo(val id: String, val token: String)

class GatewaySettings(context: Context) {
    private val preferences = appPreferences(context)

    var enabled: Boolean
        get() = preferences.getBoolean(KEY_ENABLED, false)
        set(value) = preferences.edit(commit = true) { putBoolean(KEY_ENABLED, value) }

    /**
     * Null when the device is not registered; setting null clears the stored registration.
     */
    var registrationInfo: RegistrationInfo?
        get() {
            // A registration needs both keys; if either is missing the getter returns null, which
            // callers treat as not registered.
            val id = preferences.getString(KEY_DEVICE_ID, null) ?: return null
            val token = preferences.getString(KEY_TOKEN, null) ?: return null
            return RegistrationInfo(id, token)
        }
        set(value) = preferences.edit(commit = true) {
            if (value == null) {
                remove(KEY_DEVICE_ID)
                remove(KEY_TOKEN)
            } else {
                putString(KEY_DEVICE_ID, value.id)
                putString(KEY_TOKEN, value.token)
            }
        }

    /**
     * True once a password is stored, which registerDevice does.
     */
    val hasPassword: Boolean
        get() = password != null

    /**
     * No push service exists in this app, so there is never a token and the gateway polls.
     */
    val fcmToken: String? = null

    var username: String?
        get() = preferences.getString(KEY_USERNAME, null)
        set(value) = preferences.edit(commit = true) { putString(KEY_USERNAME, value) }

    var password: String?
        get() = preferences.getString(KEY_PASSWORD, null)
        set(value) = preferences.edit(commit = true) { putString(KEY_PASSWORD, value) }

    companion object {
        private const val KEY_ENABLED = "gateway.enabled"
        private const val KEY_DEVICE_ID = "gateway.device_id"
        private const val KEY_TOKEN = "gateway.token"
        private const val KEY_USERNAME = "gateway.username"
        private const val KEY_PASSWORD = "gateway.password"
    }
}
