// Stand-in for React Native's ReactProp (React Native's native libraries run only on Android
// devices and no JavaScript engine runs on this JVM).
package com.facebook.react.uimanager.annotations

/** Marks a view manager's setter for the JavaScript prop of that name. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactProp(val name: String)
