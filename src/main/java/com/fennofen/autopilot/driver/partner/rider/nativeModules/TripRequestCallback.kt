package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.Gson

internal class TripRequestCallback(private val module: RealmModule) {

    fun emitTripRequest(driver: Driver?) {
        val app = MainApplication.context as MainApplication
        // Driver changes reach JS only while foregroundState holds true. The == true check also
        // treats a null value as off.
        if (app.foregroundState.value == true) {
            val json = Gson().toJson(driver)
            module.reactContext
                .getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit(
                    "Trip_Request",
                    json
                )
        }
    }
}
