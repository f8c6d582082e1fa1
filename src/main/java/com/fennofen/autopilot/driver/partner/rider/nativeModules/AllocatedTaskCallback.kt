/*
 * Stores each trip that the allocated-task observer delivers, as JSON under the app value
 * "lastAllocatedB2BTask".
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.google.gson.Gson

internal class AllocatedTaskCallback(private val module: RealmModule) {

    fun saveLastAllocatedTask(trip: Trip?) {
        val data = try {
            Gson().toJson(trip)
        } catch (e: Throwable) {
            // If serialization throws, the stored value is cleared before the error is rethrown,
            // so no older task is left behind.
            module.mainApp.putValue("lastAllocatedB2BTask", null)
            throw e
        }
        module.mainApp.putValue("lastAllocatedB2BTask", data)
    }
}
