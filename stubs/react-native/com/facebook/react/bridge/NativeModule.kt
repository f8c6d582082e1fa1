// Stand-in for React Native's native module types (React Native's native libraries run only on
// Android devices and no JavaScript engine runs on this JVM): tests call the module's methods as
// JavaScript would.
package com.facebook.react.bridge

/** A module JavaScript looks up by its name. */
interface NativeModule {
    fun getName(): String
}

/**
 * Has no getReactApplicationContext, which the library's module gives its subclasses.
 */
abstract class ReactContextBaseJavaModule : NativeModule

/** Marks a method JavaScript may call. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
