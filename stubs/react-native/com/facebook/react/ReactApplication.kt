// Stand-in for React Native's ReactApplication and ReactNativeHost (React Native's native
// libraries run only on Android devices and no JavaScript engine runs on this JVM).
package com.facebook.react

import android.app.Application

/** The application that hosts React Native; ReactActivity reads its host. */
interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}

/** Holds the application's packages and makes the one ReactInstanceManager from them. */
abstract class ReactNativeHost protected constructor(private val application: Application) {

    /**
     * The library's host also requires getUseDeveloperSupport; only the packages are asked for
     * here.
     */
    protected abstract fun getPackages(): List<ReactPackage>

    val reactInstanceManager: ReactInstanceManager by lazy {
        ReactInstanceManager(application, getPackages())
    }
}
