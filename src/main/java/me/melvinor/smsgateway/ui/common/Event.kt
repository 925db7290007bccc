/*
 * Wraps a value that getContentIfNotHandled hands out once, then null; peek always returns it.
 */
package me.melvinor.smsgateway.ui.common

class Event<out T>(private val value: T) {
    private var consumed = false

    fun getContentIfNotHandled(): T? {
        if (consumed) {
            return null
        }
        consumed = true
        return value
    }

    fun peek(): T = value
}
