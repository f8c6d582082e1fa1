// Stand-in for the Embrace Android SDK (io.embrace.android.embracesdk), which is not served.
// It sends nothing anywhere: each call is recorded in the Android log under the tag "Embrace".
package io.embrace.android.embracesdk

import android.content.Context
import android.util.Log
import io.embrace.android.embracesdk.spans.EmbraceSpan

class Embrace private constructor() {

    @Volatile
    var isStarted = false
        private set

    fun start(context: Context) {
        isStarted = true
        record("start ${context.packageName}")
    }

    fun createSpan(name: String): EmbraceSpan {
        record("span create $name")
        return EmbraceSpan(name, null)
    }

    // A child span is started at once.
    fun startSpan(name: String, parent: EmbraceSpan?): EmbraceSpan =
        EmbraceSpan(name, parent).also { it.start() }

    fun addBreadcrumb(message: String) = record("breadcrumb $message")

    fun logMessage(message: String, severity: Severity, properties: Map<String, Any?>?) =
        record("log $severity $message ${properties ?: emptyMap<String, Any?>()}")

    fun setUserIdentifier(userId: String?) = record("user $userId")

    companion object {
        const val TAG = "Embrace"

        private val instance = Embrace()

        @JvmStatic
        fun getInstance(): Embrace = instance

        internal fun record(message: String) {
            Log.i(TAG, message)
        }
    }
}
