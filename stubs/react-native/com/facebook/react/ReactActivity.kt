// Stand-in for React Native's ReactActivity (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM): the host activity shows an empty root view
// where the JavaScript screens would draw.
package com.facebook.react

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Forwards only create, resume and destroy to the delegate; the library's activity also forwards
 * pause, back presses and key events.
 */
abstract class ReactActivity : AppCompatActivity() {

    private val reactActivityDelegate: ReactActivityDelegate by lazy { createReactActivityDelegate() }

    /** The name of the component the JavaScript side registers; nothing draws it here. */
    protected open fun getMainComponentName(): String? = null

    // Kotlin callers read the name as a property, as they would the library's Java getter.
    @get:JvmName("mainComponentNameProperty")
    protected val mainComponentName: String?
        get() = getMainComponentName()

    protected open fun createReactActivityDelegate(): ReactActivityDelegate =
        ReactActivityDelegate(this, mainComponentName)

    val reactInstanceManager: ReactInstanceManager
        get() = reactActivityDelegate.reactInstanceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reactActivityDelegate.onCreate()
    }

    override fun onResume() {
        super.onResume()
        reactActivityDelegate.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        reactActivityDelegate.onDestroy()
    }
}

/** The view the JavaScript screens would draw into; it stays empty here. */
class ReactRootView(context: Context) : FrameLayout(context)
