/*
 * Forwards analytics events from React Native JavaScript to Firebase Analytics. Each of the three
 * bridge methods logs its arguments, launches a coroutine on the main dispatcher, reads the stored
 * "DriverId" on the IO dispatcher and then logs one Firebase event. The event's parameters are
 * eventAction, the driver id under "dimension148" when one is stored, any optional fields and
 * every properties entry as a string. Nothing is returned to JavaScript, and each call builds its
 * own scope and AppDataStore.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.util.Log
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.google.firebase.Firebase
import com.google.firebase.analytics.ParametersBuilder
import com.google.firebase.analytics.analytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

class AnalyticsModule(private val reactContext: ReactContext) :
    ReactContextBaseJavaModule() {
    override fun getName(): String {
        // JavaScript reaches the module through this name, so changing it breaks every caller on
        // the JS side.
        return "AnalyticsModule"
    }

    @ReactMethod
    fun trackClickEvent(
        eventName: String,
        eventAction: String,
        eventCategory: String?,
        eventLabel: String?,
        properties: ReadableMap?
    ) {

        // The bridge call returns at once and the event is logged later, in a new CoroutineScope
        // that is not kept anywhere, so the caller cannot wait for or cancel the work.
        CoroutineScope(Dispatchers.Main).launch {
            Log.d(
                "Analytics event",
                "eventName-$eventName, eventAction-$eventAction, eventCategory-$eventCategory, eventLabel-$eventLabel, properties-$properties"
            )

            val appDataStore = AppDataStore(reactContext)
            // The read runs on Dispatchers.IO, and the coroutine resumes on Main before the event
            // is built, so logEvent always runs on the main dispatcher.
            val driverId = withContext(Dispatchers.IO) {
                appDataStore.readData("DriverId")?.let { driverIdString ->
                    try {
                        // The stored id is parsed with Gson as a String; if that throws,
                        // the raw stored text is used unchanged. A missing entry leaves driverId
                        // null.
                        Gson().fromJson(driverIdString, String::class.java)
                    } catch (e: JsonSyntaxException) {
                        driverIdString
                    }
                }
            }
            Firebase.analytics.logEvent(
                eventName, ParametersBuilder().apply {
                    // Parameters go into one Bundle in this order, and a later param call with the
                    // same key replaces an earlier one, so a properties entry named "eventAction"
                    // or "dimension148" overwrites the value set here.
                    param("eventAction", eventAction)

                    // add driverID to attribute
                    driverId?.let {
                        param("dimension148", it)
                    }

                    eventCategory?.let {
                        param("eventCategory", it)
                    }

                    eventLabel?.let {
                        param("eventLabel", it)
                    }

                    // Extract attributes from props and add it to the event attributes
                    properties?.toHashMap()?.map {
                        // Values are stringified without type handling: a JS number 3 comes out of
                        // toHashMap as a Double and is sent as "3.0", and nested maps or arrays
                        // are sent as their Kotlin toString text. The map call is used only for
                        // its side effect.
                        param(it.key, it.value.toString())
                    }

                }.bundle
            )
        }
    }


    @ReactMethod
    fun trackErrorEvent(
        eventName: String,
        eventAction: String,
        properties: ReadableMap?
    ) {

        // Same flow as trackClickEvent, but there are no category or label fields, so only
        // eventAction, the driver id and the properties are sent.
        CoroutineScope(Dispatchers.Main).launch {
            Log.d(
                "Analytics event",
                "eventName-$eventName, eventAction-$eventAction, properties-$properties"
            )

            val appDataStore = AppDataStore(reactContext)
            val driverId = withContext(Dispatchers.IO) {
                appDataStore.readData("DriverId")?.let { driverIdString ->
                    try {
                        // The same fallback applies: if Gson rejects the stored text, the raw text
                        // is used, and a missing entry sends no "dimension148".
                        Gson().fromJson(driverIdString, String::class.java)
                    } catch (e: JsonSyntaxException) {
                        driverIdString
                    }
                }
            }
            Firebase.analytics.logEvent(
                eventName, ParametersBuilder().apply {
                    param("eventAction", eventAction)

                    // add driverID to attribute
                    driverId?.let {
                        param("dimension148", it)
                    }

                    // Extract attributes from props and add it to the event attributes
                    properties?.toHashMap()?.map {
                        param(it.key, it.value.toString())
                    }

                }.bundle
            )
        }
    }

    @ReactMethod
    fun trackLoadEvent(
        eventName: String,
        eventAction: String,
        properties: ReadableMap?
    ) {

        // Its body is identical to trackErrorEvent, so the two are told apart in Firebase only by
        // the eventName the caller passes.
        CoroutineScope(Dispatchers.Main).launch {
            Log.d(
                "Analytics event",
                "eventName-$eventName, eventAction-$eventAction, properties-$properties"
            )

            val appDataStore = AppDataStore(reactContext)
            val driverId = withContext(Dispatchers.IO) {
                appDataStore.readData("DriverId")?.let { driverIdString ->
                    try {
                        Gson().fromJson(driverIdString, String::class.java)
                    } catch (e: JsonSyntaxException) {
                        driverIdString
                    }
                }
            }
            Firebase.analytics.logEvent(
                eventName, ParametersBuilder().apply {
                    param("eventAction", eventAction)

                    // add driverId to attribute
                    driverId?.let {
                        param("dimension148", it)
                    }

                    // Extract attributes from props and add it to the event attributes
                    properties?.toHashMap()?.map {
                        // As in the other methods, properties keys share the Bundle with the fixed
                        // keys, and their values arrive as strings.
                        param(it.key, it.value.toString())
                    }

                }.bundle
            )

        }
    }

}
