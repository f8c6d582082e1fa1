// Stand-in for React Native's view managers (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM): a test makes a view with createView and sets
// props by calling the @ReactProp setters.
package com.facebook.react.uimanager

import android.content.Context
import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

/** Makes and drops the native views that JavaScript places by the manager's name. */
abstract class ViewManager<T : View> {
    abstract fun getName(): String

    protected abstract fun createViewInstance(reactContext: ThemedReactContext): T

    /**
     * Only calls createViewInstance; the library's createView also applies the initial props and
     * view tag.
     */
    fun createView(reactContext: ThemedReactContext): T = createViewInstance(reactContext)

    open fun onDropViewInstance(view: T) {}
}

abstract class SimpleViewManager<T : View> : ViewManager<T>()

/** The context views are made in: the activity's, sharing the React context's modules and events. */
class ThemedReactContext(val reactApplicationContext: ReactApplicationContext, base: Context) :
    ReactContext(base, reactApplicationContext)
