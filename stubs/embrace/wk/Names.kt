// Stand-in for the Embrace Android SDK (not served): the obfuscated names its callers use.
package wk

import io.embrace.android.embracesdk.spans.EmbraceSpan
import io.embrace.android.embracesdk.spans.ErrorCode

typealias a_2 = EmbraceSpan
typealias c_2 = ErrorCode
