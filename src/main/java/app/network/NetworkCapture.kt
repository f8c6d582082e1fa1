/*
 * Exposes a Java-static switch that passes the content-length capture flag to
 * NetworkCaptureSettings.
 */
package app.network

object NetworkCapture {
    @JvmStatic
    fun setContentLengthCaptureEnabled(requestContentLengthCaptureEnabled: Boolean) {
        NetworkCaptureSettings.setRequestContentLengthCaptureEnabled(requestContentLengthCaptureEnabled)
    }

}
