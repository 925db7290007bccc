/*
 * Wraps a remote device registry's HTTP API. Three public suspend calls register, update and
 * delete a device, and all of them go through one shared private executor. The executor runs on
 * the IO dispatcher and checks that a base URL is configured. It logs the request with credential
 * fields masked, to both the log store and Logcat, then sends it with a bearer token and logs the
 * response the same way. Finally it either returns the parsed JSON object or throws an IOException
 * carrying the server's error text.
 */
package me.melvinor.smsgateway.service

import android.net.Uri
import android.util.Log
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.logs.db.LogEntry
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class CalendoApiService(
    private val httpClient: OkHttpClient,
    private val logsService: LogsService
) {

    companion object {
        /**
         * Serves as both the module name in the log store and the Logcat tag.
         */
        private const val MODULE_NAME = "calendo-api"
        /**
         * Starts each Logcat line written by the executor, ahead of a one-line JSON payload.
         */
        private const val TRACE_PREFIX = "CALENDO_TRACE"
    }

    data class RegisterDeviceRequest(
        val deviceId: String,
        val deviceName: String,
        val username: String,
        val password: String,
        val encryptionKey: String
    )

    data class RegisterDeviceResponse(
        val deviceName: String,
        val isActive: Boolean
    )

    data class UpdateDeviceRequest(
        val deviceName: String,
        val username: String,
        val password: String,
        val encryptionKey: String
    )

    /**
     * POSTs all five fields. Fields missing from the reply fall back: the device name falls back
     * to the submitted one, and isActive falls back to true, so an empty 2xx body still yields a
     * result.
     */
    suspend fun registerDevice(
        accessToken: String,
        request: RegisterDeviceRequest
    ): RegisterDeviceResponse {
        val body = JSONObject()
            .put("deviceId", request.deviceId)
            .put("deviceName", request.deviceName)
            .put("username", request.username)
            .put("password", request.password)
            .put("encryptionKey", request.encryptionKey)
            .toString()

        val response = executeJsonRequest(
            path = "/api/smsgate/devices",
            method = "POST",
            accessToken = accessToken,
            body = body
        )

        return RegisterDeviceResponse(
            deviceName = response.optString("deviceName", request.deviceName),
            isActive = response.optBoolean("isActive", true)
        )
    }

    /**
     * deviceId is URI-encoded, so characters such as "/" or spaces stay inside one path segment.
     * The parsed response is discarded.
     */
    suspend fun updateDevice(
        accessToken: String,
        deviceId: String,
        request: UpdateDeviceRequest
    ) {
        val body = JSONObject().apply {
            put("deviceName", request.deviceName)
            put("username", request.username)
            put("password", request.password)
            put("encryptionKey", request.encryptionKey)
        }.toString()

        executeJsonRequest(
            path = "/api/smsgate/devices/${Uri.encode(deviceId)}",
            method = "PUT",
            accessToken = accessToken,
            body = body
        )
    }

    /**
     * Sends no body; a non-2xx status still reaches the caller as an IOException.
     */
    suspend fun deleteDevice(
        accessToken: String,
        deviceId: String
    ) {
        executeJsonRequest(
            path = "/api/smsgate/devices/${Uri.encode(deviceId)}",
            method = "DELETE",
            accessToken = accessToken
        )
    }

    private suspend fun executeJsonRequest(
        path: String,
        method: String,
        accessToken: String,
        body: String? = null
    ): JSONObject = withContext(Dispatchers.IO) {
        // Fails with IllegalArgumentException before any logging or network work, not with
        // IOException like HTTP failures.
        require(CalendoConfig.apiBaseUrl.isNotBlank()) {
            "Missing CALENDO_API_BASE_URL build configuration"
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        val url = "${CalendoConfig.apiBaseUrl}$path"

        // Sanitized once, then reused for the request log, the request trace and the response log
        // entry; the unmasked body is what is actually sent.
        val sanitizedRequestBody = sanitizeBody(body)

        logsService.insert(
            LogEntry.Priority.INFO,
            MODULE_NAME,
            "$method $path request",
            mapOf(
                "url" to url,
                "body" to sanitizedRequestBody,
                "hasAccessToken" to accessToken.isNotBlank()
            )
        )

        // A null body is written as JSONObject.NULL, so the "body" key is always present in the
        // trace.
        Log.i(
            MODULE_NAME,
            "$TRACE_PREFIX " + JSONObject()
                .put("event", "api_request")
                .put("method", method)
                .put("path", path)
                .put("url", url)
                .put("body", sanitizedRequestBody ?: JSONObject.NULL)
                .toString()
        )

        val requestBuilder = Request.Builder()
            .url(url)
            .addHeader("Authorization", "Bearer $accessToken")
            .addHeader("Accept", "application/json")

        // The body-carrying verbs fall back to "{}" when no body is given. DELETE sends none, and
        // any other verb throws IllegalStateException.
        when (method) {
            "POST" -> requestBuilder.post((body ?: "{}").toRequestBody(mediaType))
            "PATCH" -> requestBuilder.patch((body ?: "{}").toRequestBody(mediaType))
            "PUT" -> requestBuilder.put((body ?: "{}").toRequestBody(mediaType))
            "DELETE" -> requestBuilder.delete()
            else -> error("Unsupported method: $method")
        }

        // execute() blocks the thread, which is why the call runs on Dispatchers.IO; use closes
        // the response even when the block throws.
        httpClient.newCall(requestBuilder.build()).execute().use { response ->
            val responseBody = response.body?.string().orEmpty()
            val sanitizedResponseBody = sanitizeBody(responseBody)
            // Non-2xx responses are logged as WARN before the throw, so failures are recorded even
            // though the caller only sees the exception.
            logsService.insert(
                if (response.isSuccessful) LogEntry.Priority.INFO else LogEntry.Priority.WARN,
                MODULE_NAME,
                "$method $path response ${response.code}",
                mapOf(
                    "url" to url,
                    "body" to sanitizedRequestBody,
                    "response" to sanitizedResponseBody
                )
            )
            Log.i(
                MODULE_NAME,
                "$TRACE_PREFIX " + JSONObject()
                    .put("event", "api_response")
                    .put("method", method)
                    .put("path", path)
                    .put("status", response.code)
                    .put(
                        "response",
                        if (sanitizedResponseBody.isNullOrBlank()) JSONObject.NULL else sanitizedResponseBody
                    )
                    .toString()
            )
            if (!response.isSuccessful) {
                throw IOException(buildErrorMessage(response.code, responseBody))
            }

            // A blank 2xx body, such as a 204 reply, yields an empty JSONObject. A non-blank body
            // that is not a JSON object makes the constructor throw JSONException.
            if (responseBody.isNotBlank()) {
                JSONObject(responseBody)
            } else {
                JSONObject()
            }
        }
    }

    /**
     * Picks the first non-blank of detail, message and title. For example,
     * {"title":"Conflict","detail":""} gives "Conflict". Blank or non-JSON content gives the
     * generic message with the status code.
     */
    private fun buildErrorMessage(code: Int, responseContent: String): String {
        if (responseContent.isBlank()) {
            return "Calendo API request failed with HTTP $code"
        }

        return try {
            val json = JSONObject(responseContent)
            json.optString("detail")
                .ifBlank { json.optString("message") }
                .ifBlank { json.optString("title") }
                .ifBlank { "Calendo API request failed with HTTP $code" }
        } catch (e: Exception) {
            "Calendo API request failed with HTTP $code"
        }
    }

    // Masks credential fields of a JSON body before it is logged; non-JSON bodies are returned unchanged.
    private fun sanitizeBody(body: String?): String? {
        // Null and blank bodies pass through unchanged, so the traces can record them as JSON
        // null.
        if (body.isNullOrBlank()) return body

        return try {
            val json = JSONObject(body)
            // Only top-level keys are masked; values inside nested objects or arrays are left as
            // they are.
            val sensitiveKeys = listOf("password", "encryptionKey", "accessToken", "refreshToken")
            sensitiveKeys.forEach { key ->
                if (json.has(key)) {
                    // optString turns non-string values, such as numbers, into text before
                    // masking.
                    json.put(key, maskValue(json.optString(key)))
                }
            }
            json.toString()
        } catch (e: Exception) {
            body
        }
    }

    /**
     * Keeps the first and last two characters of values longer than four characters, so "secret12"
     * becomes "se***12". Values of one to four characters become "****", and blank values become
     * "".
     */
    private fun maskValue(value: String?): String {
        if (value.isNullOrBlank()) return ""
        if (value.length <= 4) return "****"
        return value.take(2) + "***" + value.takeLast(2)
    }
}
