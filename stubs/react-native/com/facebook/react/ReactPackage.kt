// Stand-in for React Native's ReactPackage (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM).
package com.facebook.react

import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** What an app hands to the host: its native modules and view managers. */
interface ReactPackage {
    fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>

    fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>>
}
