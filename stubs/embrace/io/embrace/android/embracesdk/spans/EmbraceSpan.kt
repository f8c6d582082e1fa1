// Stand-in for the Embrace Android SDK's span and its error codes (not served). Every call is
// recorded in the Android log under the tag "Embrace".
package io.embrace.android.embracesdk.spans

import io.embrace.android.embracesdk.Embrace

class EmbraceSpan(val name: String, private val parent: EmbraceSpan?) {

    fun addAttribute(key: String, value: String) = Embrace.record("span attribute $name $key=$value")

    /**
     * Returns Unit; the SDK's start returns a Boolean success.
     */
    fun start() = Embrace.record("span start $name" + (parent?.let { " parent ${it.name}" } ?: ""))

    fun stop(errorCode: ErrorCode? = null) =
        Embrace.record("span stop $name" + (errorCode?.let { " $it" } ?: ""))
}

enum class ErrorCode { FAILURE, USER_ABANDON, UNKNOWN }
