/*
 * One process-wide flag, off until set; @Volatile makes each write visible to readers on other
 * threads.
 */
package app.network

/**
 * Holds whether the request body length is captured with each network call.
 */
object NetworkCaptureSettings {
    @Volatile
    private var requestContentLengthCapture = false

    fun setRequestContentLengthCaptureEnabled(enabled: Boolean) {
        requestContentLengthCapture = enabled
    }
}
