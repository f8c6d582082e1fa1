// Stand-in for the Embrace Android SDK's log severity (not served).
package io.embrace.android.embracesdk

/**
 * Only INFO and ERROR here; the SDK's Severity also has WARNING.
 */
enum class Severity { INFO, ERROR }
