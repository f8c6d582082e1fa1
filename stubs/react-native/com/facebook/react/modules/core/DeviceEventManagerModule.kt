// Stand-in for React Native's DeviceEventManagerModule (React Native's native libraries run only
// on Android devices and no JavaScript engine runs on this JVM): what native code emits reaches
// the listeners added with ReactContext.addDeviceEventListener, as JavaScript's DeviceEventEmitter.
package com.facebook.react.modules.core

import com.facebook.react.bridge.JavaScriptModule

object DeviceEventManagerModule {
    interface RCTDeviceEventEmitter : JavaScriptModule {
        fun emit(eventName: String, data: Any?)
    }
}
