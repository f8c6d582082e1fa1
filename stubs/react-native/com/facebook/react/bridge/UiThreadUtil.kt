// Stand-in for React Native's UiThreadUtil (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM).
package com.facebook.react.bridge

import android.os.Handler
import android.os.Looper

object UiThreadUtil {
    @JvmStatic
    fun isOnUiThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs at once on the main thread, else posts to it. */
    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        // Runs inline on the main thread, where the library always posts to its handler.
        if (isOnUiThread()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }
}
