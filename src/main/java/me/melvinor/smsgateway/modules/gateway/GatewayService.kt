/*
 * Drives the phone side of the cloud gateway over HTTP with JSON bodies. registerDevice stores the
 * credentials the gateway returns. start launches one polling coroutine that, every two seconds,
 * fetches queued messages with the stored token, sends each as an SMS and PATCHes its state back;
 * stop cancels it. A failed round is logged and the loop goes on, and only cancellation ends it.
 * nextSendAt is shared across rounds, so the send delay also spans them.
 */
package me.melvinor.smsgateway.modules.gateway

import android.content.Context
import android.os.Build
import android.telephony.SmsManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.melvinor.smsgateway.BuildConfig
import me.melvinor.smsgateway.modules.messages.MessagesSettings
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registers the phone with the cloud gateway and, while started, polls it for queued messages,
 * sends each as an SMS and reports its state back.
 */
class GatewayService(
    private val gatewaySettings: GatewaySettings,
    private val messagesSettings: MessagesSettings,
    private val httpClient: OkHttpClient,
) {
    enum class RegistrationMode { Anonymous }

    /**
     * SupervisorJob keeps a failed child from cancelling the scope; the IO dispatcher suits the
     * blocking OkHttp calls and SMS sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null
    /**
     * Epoch milliseconds before which the next SMS may not go; 0 means no wait. stop does not
     * reset it, so a restart still honours the last delay.
     */
    private var nextSendAt = 0L

    /**
     * True from launch until stop, because a launched job is active at once and stop clears the
     * reference; MainActivity reads it right after start.
     */
    val isRunning: Boolean
        get() = job?.isActive == true

    /** Keeps an existing registration; otherwise stores the new id, token, login and password. */
    suspend fun registerDevice(context: Context, pushToken: String?, mode: RegistrationMode): Unit =
        withContext(Dispatchers.IO) {
            if (gatewaySettings.registrationInfo != null) return@withContext
            val body = JSONObject()
                .put("name", "${Build.MANUFACTURER} ${Build.MODEL}")
                .put("pushToken", pushToken ?: JSONObject.NULL)
            // The registration request carries no bearer token; any non-2xx answer throws before
            // anything is stored.
            val response = JSONObject(execute(newRequest("/device", null).post(jsonBody(body))))
            gatewaySettings.registrationInfo = RegistrationInfo(response.getString("id"), response.getString("token"))
            gatewaySettings.username = response.getString("login")
            gatewaySettings.password = response.getString("password")
        }

    @Synchronized
    fun start(context: Context) {
        // Checked under the same lock as stop, so two calls cannot launch two loops.
        if (isRunning) return
        val appContext = context.applicationContext
        job = scope.launch {
            while (isActive) {
                try {
                    processMessages(appContext)
                } catch (e: Exception) {
                    // Rethrown so that a stop landing in a delay inside the round ends the loop
                    // instead of being logged as a failed round.
                    if (e is CancellationException) throw e
                    Log.w(TAG, "Cloud gateway round failed", e)
                }
                // Also waited after a failed round, so a gateway outage is retried every two
                // seconds and not in a tight loop.
                delay(POLL_INTERVAL)
            }
        }
    }

    @Synchronized
    fun stop(context: Context) {
        job?.cancel()
        job = null
    }

    /** One round: sends every queued message, waiting the configured delay between two. */
    private suspend fun processMessages(context: Context) {
        val token = gatewaySettings.registrationInfo?.token ?: return
        val body = execute(newRequest("/message", token).get())
        val messages = if (body.isBlank()) JSONArray() else JSONArray(body)
        for (index in 0 until messages.length()) {
            // The delay range holds between any two messages, also across polling rounds.
            delay(nextSendAt - System.currentTimeMillis())
            val message = messages.getJSONObject(index)
            val error = try {
                sendSms(context, message)
                null
            } catch (e: Exception) {
                e.message ?: e.toString()
            }
            // Set after every attempt, failed ones included; with a range of 3..6 and a draw of 4,
            // the next message waits until 4,000 ms after this one.
            nextSendAt = System.currentTimeMillis() + messagesSettings.sendIntervalRange.random() * 1000L
            val report = JSONObject()
                .put("id", message.get("id"))
                .put("state", if (error == null) "Sent" else "Failed")
                .put("error", error ?: JSONObject.NULL)
            // Each message is reported on its own; a failing report throws out of the round, and
            // the rest of that batch waits for a later poll.
            execute(newRequest("/message", token).patch(jsonBody(JSONArray().put(report))))
        }
    }

    private fun sendSms(context: Context, message: JSONObject) {
        @Suppress("DEPRECATION")
        val smsManager = ContextCompat.getSystemService(context, SmsManager::class.java) ?: SmsManager.getDefault()
        val text = message.getString("message")
        val phoneNumbers = message.getJSONArray("phoneNumbers")
        val parts = smsManager.divideMessage(text)
        for (index in 0 until phoneNumbers.length()) {
            val phoneNumber = phoneNumbers.getString(index)
            // No sent or delivery intents are passed, so "Sent" only means SmsManager took the
            // call without throwing.
            if (parts.size > 1) smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null)
            else smsManager.sendTextMessage(phoneNumber, null, text, null, null)
        }
    }

    private fun newRequest(path: String, token: String?): Request.Builder = Request.Builder()
        .url(BuildConfig.GATEWAY_API_URL.trim().trimEnd('/') + path)
        .apply { if (token != null) header("Authorization", "Bearer $token") }

    private fun jsonBody(json: Any) = json.toString().toRequestBody(JSON_MEDIA_TYPE)

    /** Returns the response body; a non-2xx response throws IOException with its code and body. */
    private fun execute(request: Request.Builder): String =
        httpClient.newCall(request.build()).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) {
                val detail = if (body.isBlank()) "" else ": $body"
                throw IOException("Cloud gateway request failed with HTTP ${response.code}$detail")
            }
            body
        }

    companion object {
        private const val TAG = "gateway-service"
        private const val POLL_INTERVAL = 2_000L
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
