/*
 * Runs the welcome screen's sign-in flow: it checks for a usable session, builds an authorization
 * request for the screen to launch, and then turns the returned result into an access token and a
 * device registration. Ongoing state is published as WelcomeUiState, while the request to launch
 * and the move to the Status screen are published as Event values. The expected order is bootstrap
 * when the screen opens, connect when the user starts sign-in, then onAuthorizationResult with
 * what the launched flow returned. Each failure path replaces the state with a new WelcomeUiState
 * holding only the message, so isLoading falls back to false.
 */
package me.melvinor.smsgateway.ui.welcome

import android.content.Context
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.service.RegistrationService
import me.melvinor.smsgateway.ui.common.Event

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse

/**
 * appContext comes from the factory as the application context, so the model does not hold on to
 * the screen that created it.
 */
class WelcomeViewModel(
    private val appContext: Context,
    private val tokenManager: KeycloakTokenManager,
    private val registrationService: RegistrationService,
) : ViewModel() {
    private val _state = MutableLiveData(WelcomeUiState())
    val state: LiveData<WelcomeUiState> = _state

    private val _authorizationRequest = MutableLiveData<Event<AuthorizationRequest>>()
    val authorizationRequest: LiveData<Event<AuthorizationRequest>> = _authorizationRequest

    private val _navigation = MutableLiveData<Event<NavigationTarget>>()
    val navigation: LiveData<Event<NavigationTarget>> = _navigation

    /**
     * An existing session is checked before configuration. With a session, the token is refreshed
     * and the screen moves to Status. Without one, an unconfigured setup shows a fixed error, and
     * otherwise the state is reset to idle.
     */
    fun bootstrap() {
        if (tokenManager.hasAuthenticatedSession()) {
            _state.value = _state.value?.copy(isLoading = true, errorMessage = null)
            viewModelScope.launch {
                try {
                    // The returned token is discarded. A call that does not throw is the only
                    // proof needed that the session is still usable.
                    tokenManager.getFreshAccessToken()
                    _navigation.value = Event(NavigationTarget.Status)
                } catch (error: Exception) {
                    _state.value = WelcomeUiState(
                        errorMessage = error.localizedMessage ?: "Session expired. Please sign in again.",
                    )
                }
            }
            // Returning here keeps the configuration check and the reset below from overwriting
            // the loading state while the refresh runs.
            return
        }

        if (!tokenManager.isConfigured()) {
            _state.value = WelcomeUiState(
                errorMessage = "Missing Calendo configuration. Define CALENDO_KEYCLOAK_ISSUER and CALENDO_API_BASE_URL in Gradle properties.",
            )
            return
        }

        // Resetting to defaults clears any error left from an earlier attempt.
        _state.value = WelcomeUiState()
    }

    fun connect() {
        _state.value = _state.value?.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            try {
                val request = tokenManager.createAuthorizationRequest()
                _authorizationRequest.value = Event(request)
                // Loading ends as soon as the request is published, because the sign-in itself
                // then runs outside this model until onAuthorizationResult is called.
                _state.value = _state.value?.copy(isLoading = false)
            } catch (error: Exception) {
                _state.value = WelcomeUiState(
                    errorMessage = error.localizedMessage ?: "Unable to start Calendo sign-in.",
                )
            }
        }
    }

    /**
     * The exception is checked before the response. If both are null, the attempt is treated as
     * cancelled.
     */
    fun onAuthorizationResult(response: AuthorizationResponse?, exception: AuthorizationException?) {
        if (exception != null) {
            Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"auth_result_exception\",\"error\":\"${exception.error}\",\"description\":\"${exception.errorDescription ?: exception.localizedMessage.orEmpty()}\"}")
            _state.value = WelcomeUiState(
                errorMessage = exception.errorDescription ?: exception.localizedMessage ?: "Calendo sign-in failed.",
            )
            return
        }

        if (response == null) {
            Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"auth_result_empty\"}")
            _state.value = WelcomeUiState(errorMessage = "Calendo sign-in was cancelled.")
            return
        }

        Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"auth_result_ok\"}")
        _state.value = _state.value?.copy(isLoading = true, errorMessage = null)
        viewModelScope.launch {
            try {
                // Registration only starts after the exchange succeeds and uses the access token it
                // returns.
                val accessToken = tokenManager.exchangeAuthorizationResponse(response)
                Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"token_exchange_ok\"}")
                registrationService.register(appContext, accessToken)
                Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"register_call_completed\",\"status\":\"ok\"}")
                _navigation.value = Event(NavigationTarget.Status)
            } catch (error: Exception) {
                // The session is cleared on every failure here, including a registration failure
                // after a successful token exchange.
                tokenManager.clearSession()
                // Double quotes become apostrophes and newlines become spaces, so the message
                // keeps the quoted log entry on one line.
                Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"register_call_completed\",\"status\":\"error\",\"message\":\"${error.localizedMessage.orEmpty().replace("\"", "'").replace("\n", " ")}\"}")
                _state.value = WelcomeUiState(
                    errorMessage = error.localizedMessage ?: "Connected to Calendo, but device registration failed.",
                )
            }
        }
    }

    enum class NavigationTarget {
        Status,
    }

    /**
     * With default values the screen is idle and shows no error.
     */
    data class WelcomeUiState(
        val isLoading: Boolean = false,
        val errorMessage: String? = null,
    )

    companion object {
        private const val TRACE_PREFIX = "CALENDO_TRACE"
        private const val TRACE_TAG = "welcome-auth"

        /**
         * The factory ignores modelClass and always builds a WelcomeViewModel. The unchecked cast
         * only holds when that class, or one of its supertypes, is the one requested.
         */
        fun factory(
            context: Context,
            tokenManager: KeycloakTokenManager,
            registrationService: RegistrationService,
        ): ViewModelProvider.Factory {
            // The application context is read once and shared by every model this factory creates.
            val appContext = context.applicationContext
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return WelcomeViewModel(
                        appContext = appContext,
                        tokenManager = tokenManager,
                        registrationService = registrationService,
                    ) as T
                }
            }
        }
    }
}
