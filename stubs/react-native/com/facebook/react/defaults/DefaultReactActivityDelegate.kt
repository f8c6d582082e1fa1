// Stand-in for React Native's default activity delegate and new-architecture switch (React
// Native's native libraries run only on Android devices and no JavaScript engine runs on this
// JVM): no renderer runs here, so Fabric stays off.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String?,
    val fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
    /**
     * Fixed false; the library's value follows what load() turned on.
     */
    val fabricEnabled: Boolean = false
}
