// Stand-in for React Native's ReactInstanceManager (React Native's native libraries run only on
// Android devices and no JavaScript engine runs on this JVM): it makes the React context with the
// packages' native modules and view managers, without a bundle to load.
package com.facebook.react

import android.app.Activity
import android.app.Application
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.ViewManager
import java.util.concurrent.CopyOnWriteArrayList

fun interface ReactInstanceEventListener {
    fun onReactContextInitialized(context: ReactContext)
}

class ReactInstanceManager(
    private val application: Application,
    private val packages: List<ReactPackage>
) {
    @Volatile
    private var reactContext: ReactApplicationContext? = null
    private val listeners = CopyOnWriteArrayList<ReactInstanceEventListener>()

    var viewManagers: List<ViewManager<*>> = emptyList()
        private set

    fun getCurrentReactContext(): ReactContext? = reactContext

    // Kotlin callers use both forms of the library's Java getter.
    @get:JvmName("currentReactContextProperty")
    val currentReactContext: ReactContext?
        get() = reactContext

    /** Listeners hear of the context when it is made; one made already is not announced again. */
    fun addReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.add(listener)
    }

    fun removeReactInstanceEventListener(listener: ReactInstanceEventListener) {
        listeners.remove(listener)
    }

    /** Makes the context on the calling thread, once; later calls keep the first. */
    @Synchronized
    fun createReactContextInBackground() {
        if (reactContext != null) return
        val context = ReactApplicationContext(application)
        context.nativeModules = packages.flatMap { it.createNativeModules(context) }
        viewManagers = packages.flatMap { it.createViewManagers(context) }
        reactContext = context
        listeners.forEach { it.onReactContextInitialized(context) }
    }

    fun onHostResume(activity: Activity) {
        // Only records the activity; the library also moves the context to resumed and calls its
        // lifecycle event listeners, which this context lacks.
        reactContext?.currentActivity = activity
    }

    fun onHostDestroy(activity: Activity) {
        val context = reactContext ?: return
        // The library also calls the context's host-destroy listeners here; this only clears the
        // matching activity.
        if (context.currentActivity === activity) context.currentActivity = null
    }
}
