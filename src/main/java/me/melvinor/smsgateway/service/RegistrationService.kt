/*
 * Registers this Android device with the Calendo backend and switches the app to a managed setup.
 * It first registers anonymously with the cloud gateway, then reads the gateway credentials that
 * registration stored in gatewaySettings. It sends those credentials, the device id and an
 * encryption passphrase to Calendo with the caller's access token. On success it logs masked
 * values, saves the returned device name and starts the orchestrator. Because the credentials are
 * read back from settings, the gateway registration must come before the Calendo request.
 */
package me.melvinor.smsgateway.service

import android.content.Context
import android.os.Build
import android.util.Base64
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.encryption.EncryptionSettings
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.logs.db.LogEntry
import me.melvinor.smsgateway.modules.messages.MessagesSettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import org.json.JSONObject
import java.security.SecureRandom

class RegistrationService(
    private val tokenManager: KeycloakTokenManager,
    private val calendoApiService: CalendoApiService,
    private val gatewayService: GatewayService,
    private val gatewaySettings: GatewaySettings,
    private val localServerSettings: LocalServerSettings,
    private val messagesSettings: MessagesSettings,
    private val encryptionSettings: EncryptionSettings,
    private val settingsHelper: SettingsHelper,
    private val logsService: LogsService,
    private val orchestratorService: OrchestratorService,
) {
    /**
     * Turns autostart and the cloud gateway on, turns the local server off and applies message
     * defaults with 3 and 7. The orchestrator is started, without force, only when startServices
     * is true.
     */
    fun applyManagedDefaults(context: Context, startServices: Boolean = false) {
        settingsHelper.setAutostart(true)
        gatewaySettings.enabled = true
        localServerSettings.enabled = false
        messagesSettings.applyManagedDefaults(3, 7)

        if (startServices) {
            orchestratorService.start(context.applicationContext, force = false)
        }
    }

    /**
     * Runs on the IO dispatcher. Any exception thrown by the gateway or Calendo calls propagates
     * to the caller, so no log entry, device name or orchestrator start follows a failure.
     */
    suspend fun register(context: Context, accessToken: String): Result = withContext(Dispatchers.IO) {
        val appContext = context.applicationContext
        val deviceName = buildDeviceName()
        val deviceId = tokenManager.getOrCreateDeviceId()
        // An existing passphrase is reused. A new key is generated and stored only when none
        // exists, and it stays stored even if a later step fails.
        val encryptionKey = encryptionSettings.passphrase ?: generateEncryptionKey().also {
            encryptionSettings.passphrase = it
        }

        // Services are not started here because the orchestrator is started only after Calendo
        // accepts the registration.
        applyManagedDefaults(appContext, startServices = false)

        // A registration without a stored password cannot be reused
        if (gatewaySettings.registrationInfo != null && !gatewaySettings.hasPassword) {
            gatewaySettings.registrationInfo = null
        }

        gatewayService.registerDevice(
            appContext,
            gatewaySettings.fcmToken,
            GatewayService.RegistrationMode.Anonymous,
        )

        // If the gateway call left either credential null, this throws IllegalStateException
        // before anything is sent to Calendo.
        val gatewayUsername = gatewaySettings.username
            ?: throw IllegalStateException("Cloud gateway username was not generated")
        val gatewayPassword = gatewaySettings.password
            ?: throw IllegalStateException("Cloud gateway password was not generated")

        val response = calendoApiService.registerDevice(
            accessToken,
            CalendoApiService.RegisterDeviceRequest(
                deviceId = deviceId,
                deviceName = deviceName,
                username = gatewayUsername,
                password = gatewayPassword,
                encryptionKey = encryptionKey,
            ),
        )

        // The password and encryption key appear only masked, both in the stored log entry and in
        // the logcat trace below.
        logsService.insert(
            LogEntry.Priority.INFO,
            MODULE_NAME,
            "Calendo device registration completed",
            mapOf(
                "deviceId" to deviceId,
                "deviceName" to response.deviceName,
                "gatewayUsername" to gatewayUsername,
                "gatewayPasswordMasked" to maskValue(gatewayPassword),
                "encryptionKeyMasked" to maskValue(encryptionKey),
                "isActive" to response.isActive,
            ),
        )
        Log.i(
            MODULE_NAME,
            "$TRACE_PREFIX " + JSONObject()
                .put("event", "register_payload")
                .put("deviceId", deviceId)
                .put("deviceName", response.deviceName)
                .put("gatewayUsername", gatewayUsername)
                .put("gatewayPasswordMasked", maskValue(gatewayPassword))
                .put("encryptionKeyMasked", maskValue(encryptionKey))
                .put("isActive", response.isActive),
        )

        tokenManager.saveDeviceName(response.deviceName)
        orchestratorService.start(appContext, force = false)

        Result(
            deviceId = deviceId,
            deviceName = response.deviceName,
            isActive = response.isActive,
            connectedAs = tokenManager.getDisplayName(),
        )
    }

    /**
     * Manufacturer "Google" with model "Pixel 7" gives "Google Pixel 7". Manufacturer "samsung"
     * with model "Samsung SM-S911B" gives just the model, because the prefix check ignores case. A
     * blank manufacturer also returns the model, since every string starts with the empty string.
     */
    fun buildDeviceName(): String {
        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()
        return when {
            model.isBlank() && manufacturer.isBlank() -> "Android phone"
            model.startsWith(manufacturer, ignoreCase = true) -> model
            manufacturer.isBlank() -> model
            model.isBlank() -> manufacturer
            else -> "$manufacturer $model"
        }
    }

    /**
     * Encodes 32 random bytes as a 44-character Base64 string, and NO_WRAP keeps any newline out
     * of it.
     */
    private fun generateEncryptionKey(): String = ByteArray(32).also(SecureRandom()::nextBytes).let {
        Base64.encodeToString(it, Base64.NO_WRAP)
    }

    /**
     * connectedAs is nullable because it comes straight from the token manager's display name.
     */
    data class Result(
        val deviceId: String,
        val deviceName: String,
        val isActive: Boolean,
        val connectedAs: String?,
    )

    /**
     * "abcdef" becomes "ab***ef". Values of four characters or fewer are fully hidden, since
     * showing two characters at each end would reveal all of them.
     */
    private fun maskValue(value: String): String = when {
        value.length <= 4 -> "****"
        else -> value.take(2) + "***" + value.takeLast(2)
    }

    companion object {
        /**
         * Used both as the module name for stored log entries and as the logcat tag.
         */
        private const val MODULE_NAME = "registration-service"
        private const val TRACE_PREFIX = "CALENDO_TRACE"
    }
}
