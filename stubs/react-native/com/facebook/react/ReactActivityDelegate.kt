// Stand-in for React Native's ReactActivityDelegate (React Native's native libraries run only on
// Android devices and no JavaScript engine runs on this JVM): it joins the activity to the
// application's ReactNativeHost.
package com.facebook.react

open class ReactActivityDelegate(
    private val activity: ReactActivity,
    val mainComponentName: String?
) {
    val reactInstanceManager: ReactInstanceManager
        get() = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager

    /** Makes the React context once per application and shows the empty root view. */
    fun onCreate() {
        // The library also starts the named component in the root view; nothing starts it here.
        reactInstanceManager.createReactContextInBackground()
        activity.setContentView(ReactRootView(activity))
    }

    fun onResume() = reactInstanceManager.onHostResume(activity)

    fun onDestroy() = reactInstanceManager.onHostDestroy(activity)
}
