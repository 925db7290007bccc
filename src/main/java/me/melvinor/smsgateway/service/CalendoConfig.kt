/*
 * Exposes the OAuth client id, issuer and API base URL read from build constants with whitespace
 * trimmed, plus a redirect URI built from the application id; the config counts as set only when
 * all three strings are non-blank.
 */
package me.melvinor.smsgateway.service

import android.net.Uri
import me.melvinor.smsgateway.BuildConfig

object CalendoConfig {
    val clientId: String = BuildConfig.CALENDO_CLIENT_ID.trim()
    val issuerUrl: String = BuildConfig.CALENDO_KEYCLOAK_ISSUER.trim()
    val apiBaseUrl: String = BuildConfig.CALENDO_API_BASE_URL.trim().trimEnd('/')
    val redirectUri: Uri = Uri.parse("${BuildConfig.APPLICATION_ID}://callback")

    fun isConfigured(): Boolean {
        return clientId.isNotBlank() && issuerUrl.isNotBlank() && apiBaseUrl.isNotBlank()
    }
}
