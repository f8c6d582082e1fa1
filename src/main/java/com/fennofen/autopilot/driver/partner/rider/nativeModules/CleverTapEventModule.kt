/*
 * Forwards analytics calls from JavaScript to the CleverTap default instance, exported under the
 * name CleverTapModule. Each call is skipped when getDefaultInstance returns null. The login and
 * profile calls build a fixed map of keys from the JS map's mobile, email, gender, dob and
 * fullName fields.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import app.helper.DateUtils
import com.clevertap.android.sdk.CleverTapAPI
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class CleverTapEventModule(private val reactContext: ReactContext) : ReactContextBaseJavaModule() {
  override fun getName() = "CleverTapModule"

  @ReactMethod
  fun pushEvent(eventName: String, properties: ReadableMap?) {

    // A null property map is passed on as null, so the event is sent without properties.
    CleverTapAPI.getDefaultInstance(reactContext)?.pushEvent(eventName, properties?.toHashMap())
  }

  @ReactMethod
  fun onUserLogin(properties: ReadableMap?) {
    // With a null map or no mobile, Identity and Phone are null.
    CleverTapAPI.getDefaultInstance(reactContext)?.onUserLogin(
      mapOf(
        "Identity" to properties?.getString("mobile"),
        "Phone" to properties?.getString("mobile")?.let { "+91$it" }
      )
    )
  }

  /**
   * DOB is whatever DateUtils.parseDate returns for the dob string, null included.
   */
  @ReactMethod
  fun pushProfile(properties: ReadableMap?) {
    // Phone is the mobile number with "+91" prepended, e.g. "9876543210" becomes "+919876543210";
    // without a mobile it is null.
    CleverTapAPI.getDefaultInstance(reactContext)?.pushProfile(
      mapOf(
        "Identity" to properties?.getString("mobile"),
        "Email" to properties?.getString("email"),
        "Phone" to properties?.getString("mobile")?.let { "+91$it" },
        "Gender" to properties?.getString("gender"),
        "DOB" to DateUtils.parseDate(properties?.getString("dob")),
        "Name" to properties?.getString("fullName")
      )
    )
  }

}
