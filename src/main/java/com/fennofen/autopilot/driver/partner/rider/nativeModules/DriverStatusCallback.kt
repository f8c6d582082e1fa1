/*
 * Forwards driver changes to JS as a "DriverStatus" event that carries the driver as JSON.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.Gson
import app.realm.RealmDB
import io.realm.kotlin.notifications.ObjectChange

internal class DriverStatusCallback(private val module: RealmModule) {


    fun publishDriverStatus(change: ObjectChange<Driver>?) {
        // Changes where the driverStatus field is not loaded emit nothing. The driver that Gson
        // serializes comes from RealmDB.copyFromRealm on the same change.
        if (RealmDB.isFieldLoaded("driverStatus", change)) {
            val driver: Driver? = RealmDB.copyFromRealm(change)
            val data = Gson().toJson(driver)
            module.reactContext
                .getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit(
                    "DriverStatus",
                    data
                )
        }
    }
}
