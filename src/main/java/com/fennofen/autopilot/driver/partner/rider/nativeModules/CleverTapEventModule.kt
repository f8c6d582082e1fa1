package com.fennofen.autopilot.driver.partner.rider.nativeModules

import app.helper.DateUtils
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CleverTapEventModule(private val reactContext: ReactContext) : ReactContextBaseJavaModule() {
  /**
   * The JS name differs from the class name; callers use "CleverTapModule".
   */
  override fun getName() = "CleverTapModule"

  @ReactMethod
  fun pushEvent(eventName: String, properties: ReadableMap?) {

    CleverTapAPI.getDefaultInstance(reactContext)?.pushEvent(eventName, properties?.toHashMap())
  }

  @ReactMethod
  fun onUserLogin(properties: ReadableMap?) {
    // With a null map, Identity is null and Phone becomes the string "+91null".
    CleverTapAPI.getDefaultInstance(reactContext)?.onUserLogin(
      mapOf(
        "Identity" to properties?.getString("mobile"),
        "Phone" to "+91" + properties?.getString("mobile")
      )
    )
  }

  @ReactMethod
  fun pushProfile(properties: ReadableMap?) {
    // Phone is the mobile number with "+91" prepended, e.g. "9876543210" becomes "+919876543210".
    CleverTapAPI.getDefaultInstance(reactContext)?.pushProfile(
      mapOf(
        "Identity" to properties?.getString("mobile"),
        "Email" to properties?.getString("email"),
        "Phone" to "+91" + properties?.getString("mobile"),
        "Gender" to properties?.getString("gender"),
        "DOB" to DateUtils.parseDate(properties?.getString("dob")),
        "Name" to properties?.getString("fullName")
      )
    )
  }

}
