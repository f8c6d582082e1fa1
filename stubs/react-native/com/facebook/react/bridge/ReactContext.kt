// Stand-in for React Native's ReactContext and ReactApplicationContext (React Native's native
// libraries run only on Android devices and no JavaScript engine runs on this JVM): the context
// holds the native modules and the current activity, and plays JavaScript's DeviceEventEmitter.
package com.facebook.react.bridge

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/** A JavaScript-side interface that native code gets through getJSModule. */
interface JavaScriptModule

open class ReactContext private constructor(base: Context, private val state: State) :
    ContextWrapper(base) {

    constructor(base: Context) : this(base, State())

    /** A context that shares another's modules, activity and events (ThemedReactContext). */
    protected constructor(base: Context, sharedWith: ReactContext) : this(base, sharedWith.state)

    private class State {
        @Volatile
        var currentActivity: Activity? = null
        @Volatile
        var nativeModules: List<NativeModule> = emptyList()
        // These listeners and the emittedEvents record are extras for tests; the library only
        // passes events to JavaScript.
        val listeners = CopyOnWriteArrayList<(String, Any?) -> Unit>()
        val emittedEvents: MutableList<Pair<String, Any?>> = Collections.synchronizedList(ArrayList())
        val deviceEventEmitter = object : RCTDeviceEventEmitter {
            override fun emit(eventName: String, data: Any?) {
                emittedEvents.add(eventName to data)
                listeners.forEach { it(eventName, data) }
            }
        }
    }

    /** The host activity, set while a ReactActivity is resumed. */
    var currentActivity: Activity?
        get() = state.currentActivity
        set(value) {
            // Public here; in the library the host lifecycle sets the activity and callers only
            // read it.
            state.currentActivity = value
        }

    internal var nativeModules: List<NativeModule>
        get() = state.nativeModules
        set(value) {
            state.nativeModules = value
        }

    /** Only the device event emitter exists on this host. */
    fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T {
        // Any other interface fails require with IllegalArgumentException, where the library
        // returns a proxy for the JavaScript module.
        require(jsInterface.isInstance(state.deviceEventEmitter)) { "No JavaScript module ${jsInterface.name} here" }
        return jsInterface.cast(state.deviceEventEmitter)!!
    }

    /** The module of that class made from the app's packages, or null. */
    fun <T : NativeModule> getNativeModule(moduleClass: Class<T>): T? =
        state.nativeModules.firstOrNull { moduleClass.isInstance(it) }?.let(moduleClass::cast)

    /** Plays JavaScript's DeviceEventEmitter.addListener: hears each event emitted from now on. */
    fun addDeviceEventListener(listener: (eventName: String, data: Any?) -> Unit) {
        state.listeners.add(listener)
    }

    /** Every event emitted through this context so far, oldest first. */
    val emittedEvents: List<Pair<String, Any?>>
        get() = synchronized(state.emittedEvents) { state.emittedEvents.toList() }
}

class ReactApplicationContext(context: Context) : ReactContext(context)
