/*
 * Keeps the lower and upper bounds of the random wait between two sent messages in the shared
 * preferences; applyManagedDefaults writes both at once.
 */
package me.melvinor.smsgateway.modules.messages

import android.content.Context
import androidx.core.content.edit
import me.melvinor.smsgateway.helpers.appPreferences

class MessagesSettings(context: Context) {
    private val preferences = appPreferences(context)

    /**
     * Delay in seconds between two sent messages, bounds included; 0..0 until set.
     */
    val sendIntervalRange: IntRange
        get() {
            val min = preferences.getInt(KEY_MIN_DELAY, 0).coerceAtLeast(0)
            // Clamped on read: a stored 5 and 2 give 5..5, a negative minimum becomes 0, and a
            // missing maximum falls back to the minimum.
            val max = preferences.getInt(KEY_MAX_DELAY, min).coerceAtLeast(min)
            return min..max
        }

    fun applyManagedDefaults(minDelaySeconds: Int, maxDelaySeconds: Int) {
        preferences.edit(commit = true) {
            putInt(KEY_MIN_DELAY, minDelaySeconds)
            putInt(KEY_MAX_DELAY, maxDelaySeconds)
        }
    }

    companion object {
        private const val KEY_MIN_DELAY = "messages.send_delay_min"
        private const val KEY_MAX_DELAY = "messages.send_delay_max"
    }
}
