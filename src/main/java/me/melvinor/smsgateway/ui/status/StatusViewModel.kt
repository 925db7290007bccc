/*
 * Backs the device status screen: load fills the UI state from stored token data, renameDevice
 * pushes a new name to the remote device record, and disconnect removes the device and ends the
 * session. Both remote actions set isBusy before launching a coroutine and clear it when the work
 * ends. Results reach the screen through three LiveData streams: state for fields, messages for
 * user text, and navigation for leaving the screen. Messages and navigation are wrapped in Event,
 * so an observer that reattaches does not handle the same toast or navigation twice.
 */
package me.melvinor.smsgateway.ui.status

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.modules.encryption.EncryptionSettings
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.service.CalendoApiService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.service.RegistrationService
import me.melvinor.smsgateway.ui.common.Event

class StatusViewModel(
    private val tokenManager: KeycloakTokenManager,
    private val calendoApiService: CalendoApiService,
    private val registrationService: RegistrationService,
    private val gatewaySettings: GatewaySettings,
    private val encryptionSettings: EncryptionSettings,
) : ViewModel() {

    /**
     * Defaults give empty names and not busy, so state is never null before load runs.
     */
    data class StatusUiState(
        val deviceName: String = "",
        val connectedAs: String = "",
        val isBusy: Boolean = false,
    )

    enum class NavigationTarget { Welcome }

    private val _state = MutableLiveData(StatusUiState())
    val state: LiveData<StatusUiState> = _state

    private val _messages = MutableLiveData<Event<String>>()
    val messages: LiveData<Event<String>> = _messages

    private val _navigation = MutableLiveData<Event<NavigationTarget>>()
    val navigation: LiveData<Event<NavigationTarget>> = _navigation

    fun load() {
        // With no stored name, a freshly built one is shown; with no display name, the fixed text
        // "Signed in" is shown.
        _state.value = StatusUiState(
            deviceName = tokenManager.getStoredDeviceName() ?: registrationService.buildDeviceName(),
            connectedAs = tokenManager.getDisplayName() ?: "Signed in",
        )
    }

    fun renameDevice(deviceName: String) {
        // Trimming first means input like "   " is rejected here, before any busy flag or network
        // call.
        val trimmed = deviceName.trim()
        if (trimmed.isEmpty()) {
            _messages.value = Event("Device name cannot be empty")
            return
        }

        // Busy is set before launch, so the UI reflects it at once, not when the coroutine starts.
        _state.value = _state.value?.copy(isBusy = true)
        viewModelScope.launch {
            try {
                // A missing username, password or passphrase throws IllegalStateException, which
                // the catch below turns into a user message.
                val username = gatewaySettings.username
                    ?: throw IllegalStateException("Cloud gateway username is not available")
                val password = gatewaySettings.password
                    ?: throw IllegalStateException("Cloud gateway password is not available")
                val encryptionKey = encryptionSettings.passphrase
                    ?: throw IllegalStateException("Encryption key is not available")
                val accessToken = tokenManager.getFreshAccessToken()
                calendoApiService.updateDevice(
                    accessToken = accessToken,
                    deviceId = tokenManager.getOrCreateDeviceId(),
                    request = CalendoApiService.UpdateDeviceRequest(
                        deviceName = trimmed,
                        username = username,
                        password = password,
                        encryptionKey = encryptionKey,
                    )
                )
                // The name is stored locally only after updateDevice returns without throwing, so
                // a failed call leaves the stored name unchanged.
                tokenManager.saveDeviceName(trimmed)
                _state.value = _state.value?.copy(deviceName = trimmed, isBusy = false)
                _messages.value = Event("Device name updated")
            } catch (exception: Exception) {
                _state.value = _state.value?.copy(isBusy = false)
                // localizedMessage can be null, in which case the generic failure text is shown
                // instead.
                _messages.value = Event(exception.localizedMessage ?: "Failed to rename device")
            }
        }
    }

    fun disconnect() {
        _state.value = _state.value?.copy(isBusy = true)
        viewModelScope.launch {
            try {
                val accessToken = tokenManager.getFreshAccessToken()
                calendoApiService.deleteDevice(accessToken, tokenManager.getOrCreateDeviceId())
            } catch (_: Exception) {
                // Remote removal failures are ignored; the local session is cleared regardless.
            } finally {
                // Because this runs in finally, the user reaches Welcome even when fetching the
                // token itself failed.
                tokenManager.clearSession()
                _state.value = _state.value?.copy(isBusy = false)
                _navigation.value = Event(NavigationTarget.Welcome)
            }
        }
    }

    companion object {
        /**
         * Returns a factory whose create builds a new StatusViewModel from these captured
         * dependencies on each call.
         */
        fun factory(
            tokenManager: KeycloakTokenManager,
            calendoApiService: CalendoApiService,
            registrationService: RegistrationService,
            gatewaySettings: GatewaySettings,
            encryptionSettings: EncryptionSettings,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = StatusViewModel(
                tokenManager = tokenManager,
                calendoApiService = calendoApiService,
                registrationService = registrationService,
                gatewaySettings = gatewaySettings,
                encryptionSettings = encryptionSettings,
            ) as T
        }
    }
}
