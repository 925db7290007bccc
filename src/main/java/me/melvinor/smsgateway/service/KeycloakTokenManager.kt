/*
 * Runs an OAuth authorization-code sign-in against a Keycloak issuer through AppAuth. It keeps the
 * resulting AuthState, an account label and a device identity in one preferences store, which is
 * encrypted on API 23 and later. Callers first build a request with createAuthorizationRequest,
 * which fetches the issuer's discovery document. After the browser returns,
 * exchangeAuthorizationResponse trades the code for tokens and saves them. Later,
 * getFreshAccessToken reloads the stored state, lets AppAuth refresh it when needed and writes the
 * result back. Each AppAuth callback is bridged into a suspend function with
 * suspendCancellableCoroutine.
 */
package me.melvinor.smsgateway.service

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.util.Base64
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.suspendCancellableCoroutine
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.json.JSONObject
import java.nio.charset.StandardCharsets
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class KeycloakTokenManager(context: Context) {
    private val appContext = context.applicationContext

    /**
     * Lazy, so the master key and the store are built on first access rather than when the manager
     * is constructed.
     */
    private val preferences by lazy {
        createPreferences()
    }

    fun isConfigured(): Boolean = CalendoConfig.isConfigured()

    fun hasAuthenticatedSession(): Boolean = readAuthState()?.isAuthorized == true

    /**
     * Prefers the label cached by persistIdentity. It then decodes the stored ID token's email,
     * preferred_username and name claims in that order, and finally the access token's email. Each
     * fallback rereads and deserializes the auth state, and the result is null when no claim is
     * present.
     */
    fun getDisplayName(): String? {
        return preferences.getString(KEY_ACCOUNT_EMAIL, null)
            ?: extractClaim(readAuthState()?.idToken, "email")
            ?: extractClaim(readAuthState()?.idToken, "preferred_username")
            ?: extractClaim(readAuthState()?.idToken, "name")
            ?: extractClaim(readAuthState()?.accessToken, "email")
    }

    fun getStoredDeviceName(): String? {
        return preferences.getString(KEY_DEVICE_NAME, null)
    }

    fun saveDeviceName(deviceName: String) {
        preferences.edit(commit = true) {
            putString(KEY_DEVICE_NAME, deviceName)
        }
    }

    /**
     * The first call generates a UUID and commits it synchronously. Later calls return that same
     * value, even after sign-out, because clearSession leaves the device id in place.
     */
    fun getOrCreateDeviceId(): String {
        preferences.getString(KEY_DEVICE_ID, null)?.let { return it }
        val value = UUID.randomUUID().toString()
        preferences.edit(commit = true) {
            putString(KEY_DEVICE_ID, value)
        }
        return value
    }

    /**
     * Removes the tokens, the account label and the device name, so hasAuthenticatedSession
     * reports false afterwards.
     */
    fun clearSession() {
        preferences.edit(commit = true) {
            remove(KEY_AUTH_STATE)
            remove(KEY_ACCOUNT_EMAIL)
            remove(KEY_DEVICE_NAME)
        }
    }

    /**
     * Fails with IllegalArgumentException before any network call when the config is incomplete.
     * The offline_access scope asks for a refresh token, which getFreshAccessToken needs to renew
     * the session later.
     */
    suspend fun createAuthorizationRequest(): AuthorizationRequest {
        require(isConfigured()) {
            "Missing Calendo OAuth configuration. Set CALENDO_KEYCLOAK_ISSUER and CALENDO_API_BASE_URL."
        }

        val configuration = getAuthorizationServiceConfiguration()

        return AuthorizationRequest.Builder(
            configuration,
            CalendoConfig.clientId,
            ResponseTypeValues.CODE,
            CalendoConfig.redirectUri
        )
            .setScope("openid profile email offline_access")
            .build()
    }

    /**
     * Builds the AuthState from the authorization response, then applies the token response to it,
     * so the saved state holds both the grant and the tokens. It throws if the token endpoint
     * fails or if no access token comes back.
     */
    suspend fun exchangeAuthorizationResponse(response: AuthorizationResponse): String {
        val tokenRequest = response.createTokenExchangeRequest()
        val tokenResponse = performTokenRequest(tokenRequest)
        val authState = AuthState(response, null)
        authState.update(tokenResponse, null)
        saveAuthState(authState)
        persistIdentity(authState)
        return authState.accessToken ?: error("Keycloak did not return an access token")
    }

    /**
     * Throws at once when no state is stored or the stored state does not parse. AppAuth hands
     * back the current token while it is still valid and otherwise uses the refresh token. The
     * state is saved after every success because a refresh can replace the stored tokens.
     */
    suspend fun getFreshAccessToken(): String {
        val authState = readAuthState() ?: error("Not signed in")

        return suspendCancellableCoroutine { continuation ->
            val authorizationService = AuthorizationService(appContext)

            authState.performActionWithFreshTokens(authorizationService) { accessToken, idToken, exception ->
                authorizationService.dispose()

                if (exception != null) {
                    // Only a refusal by Keycloak ends the session; a network or server failure
                    // keeps it, so that a retry can refresh.
                    if (exception.type != AuthorizationException.TYPE_GENERAL_ERROR) clearSession()
                    continuation.resumeWithException(exception)
                    return@performActionWithFreshTokens
                }

                saveAuthState(authState)
                persistIdentity(authState)

                // Uses the state's token when the callback passes null, and treats a blank result
                // as a failure.
                val freshToken = accessToken ?: authState.accessToken
                if (freshToken.isNullOrBlank()) {
                    continuation.resumeWithException(IllegalStateException("No access token available"))
                } else {
                    continuation.resume(freshToken)
                }
            }
        }
    }

    private suspend fun performTokenRequest(tokenRequest: TokenRequest): TokenResponse {
        return suspendCancellableCoroutine { continuation ->
            val authorizationService = AuthorizationService(appContext)
            authorizationService.performTokenRequest(tokenRequest) { response, exception ->
                authorizationService.dispose()
                if (exception != null) {
                    continuation.resumeWithException(exception)
                } else if (response == null) {
                    continuation.resumeWithException(IllegalStateException("Empty token response"))
                } else {
                    continuation.resume(response)
                }
            }
        }
    }

    /**
     * Fetches the issuer's OpenID discovery document to obtain the endpoints. A callback with
     * neither a configuration nor an exception is still turned into a failure.
     */
    private suspend fun getAuthorizationServiceConfiguration(): AuthorizationServiceConfiguration {
        return suspendCancellableCoroutine { continuation ->
            AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(CalendoConfig.issuerUrl)) { configuration, exception ->
                if (exception != null) {
                    continuation.resumeWithException(exception)
                } else if (configuration == null) {
                    continuation.resumeWithException(IllegalStateException("Unable to load Keycloak discovery document"))
                } else {
                    continuation.resume(configuration)
                }
            }
        }
    }

    private fun saveAuthState(authState: AuthState) {
        preferences.edit(commit = true) {
            putString(KEY_AUTH_STATE, authState.jsonSerializeString())
        }
    }

    /**
     * A stored state that cannot be parsed counts as signed out instead of throwing.
     */
    private fun readAuthState(): AuthState? {
        val serialized = preferences.getString(KEY_AUTH_STATE, null) ?: return null
        return try {
            AuthState.jsonDeserialize(serialized)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Unlike getDisplayName, this also tries the access token's preferred_username claim. Nothing
     * is written when every claim is missing, so a previously cached label stays.
     */
    private fun persistIdentity(authState: AuthState) {
        val email = extractClaim(authState.idToken, "email")
            ?: extractClaim(authState.idToken, "preferred_username")
            ?: extractClaim(authState.idToken, "name")
            ?: extractClaim(authState.accessToken, "email")
            ?: extractClaim(authState.accessToken, "preferred_username")

        if (!email.isNullOrBlank()) {
            preferences.edit(commit = true) {
                putString(KEY_ACCOUNT_EMAIL, email)
            }
        }
    }

    // Reads a claim from the JWT payload; the signature is not verified.
    private fun extractClaim(token: String?, claimName: String): String? {
        // For a token of the form header.payload.signature, parts[1] is decoded as unpadded
        // URL-safe Base64 into JSON. optString gives an empty string for an absent claim, which
        // takeIf turns into null.
        if (token.isNullOrBlank()) return null
        val parts = token.split('.')
        if (parts.size < 2) return null

        return try {
            val payload = Base64.decode(parts[1], Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            val json = JSONObject(payload.toString(StandardCharsets.UTF_8))
            json.optString(claimName).takeIf { it.isNotBlank() }
        } catch (_: Exception) {
            null
        }
    }

    private fun createPreferences(): SharedPreferences {
        // AES256_SIV encrypts preference names deterministically, so a lookup by the same key name
        // still finds the entry.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val masterKey = MasterKey.Builder(appContext)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()

            EncryptedSharedPreferences.create(
                appContext,
                PREFS_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } else {
            // Below API 23 the same store name is used as ordinary private preferences, so values
            // here are kept unencrypted.
            appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        }
    }

    companion object {
        private const val PREFS_NAME = "calendo_secure"
        private const val KEY_AUTH_STATE = "auth_state"
        private const val KEY_ACCOUNT_EMAIL = "account_email"
        private const val KEY_DEVICE_NAME = "device_name"
        private const val KEY_DEVICE_ID = "device_id"
    }
}
