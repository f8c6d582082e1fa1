/*
 * Holds the headers, query string, captured bodies and error message recorded for one network
 * exchange.
 */
package app.network

data class NetworkCaptureData(
    val requestHeaders: Map<String, String>?,
    val requestQueryParams: String?,
    val capturedRequestBody: ByteArray?,
    val responseHeaders: Map<String, String>?,
    val capturedResponseBody: ByteArray?,
    val dataCaptureErrorMessage: String?,
) {
    /**
     * A null body counts as length 0.
     */
    val requestBodyLength: Int
        get() = capturedRequestBody?.size ?: 0

    val responseBodyLength: Int
        get() = capturedResponseBody?.size ?: 0
}
