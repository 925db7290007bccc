package me.melvinor.smsgateway.modules.logs.db

/**
 * One stored log line; context is a JSON object string, createdAt epoch milliseconds.
 */
data class LogEntry(
    val priority: Priority,
    val module: String,
    val message: String,
    val context: String?,
    val createdAt: Long,
) {
    enum class Priority { INFO, WARN }
}
