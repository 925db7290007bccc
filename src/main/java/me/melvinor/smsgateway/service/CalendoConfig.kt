package me.melvinor.smsgateway.service

import android.net.Uri
import me.melvinor.smsgateway.BuildConfig

object CalendoConfig {
    val clientId: String = "YOUR_CLIENT_ID".trim()
    val issuerUrl: String = "https://auth.gateway.example/realms/jhipster".trim()
    val apiBaseUrl: String = "https://api.gateway.example".trim().trimEnd('/')
    val redirectUri: Uri = Uri.parse("${BuildConfig.APPLICATION_ID}://callback")

    fun isConfigured(): Boolean {
        return clientId.isNotBlank() && issuerUrl.isNotBlank() && apiBaseUrl.isNotBlank()
    }
}
