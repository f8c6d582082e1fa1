/*
 * Restarts the DriverService from a WorkManager job when the stored driver status says the driver
 * should be active. doWork checks right away whether the service is running. It then launches an
 * IO coroutine that reads "status" and "tripId" from AppDataStore and logs them. Back on the main
 * dispatcher, it starts the service only if it is stopped and the status is "ONLINE" or "IN_TRIP".
 * doWork returns without waiting for that coroutine, so any restart happens after the worker has
 * already finished.
 */
package com.fennofen.autopilot.driver.partner.rider.monitor

import android.content.Context
import android.content.Intent
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.helper.AppUtil
import app.log.Traces
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServiceCheckWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        try {
            Traces.addBreadcrumb("ServiceCheckWorker doing work...☺")
            val isRunning = AppUtil.isServiceRunning(
                applicationContext,
                DriverService::class.java.name
            )
            // The scope is created here and not kept, so nothing cancels the launched coroutine,
            // and exceptions thrown inside it escape the surrounding try.
            CoroutineScope(Dispatchers.IO).launch {
                val status =
                    withContext(Dispatchers.IO) {
                        AppDataStore(applicationContext)
                            .readData("status")?.let { json ->
                                // Falls back to the raw value when it cannot be parsed
                                try {
                                    // Decoding as a String removes the JSON quoting, so the
                                    // comparison below can match the bare status names.
                                    Gson().fromJson(json, String::class.java)
                                } catch (_: JsonSyntaxException) {
                                    json
                                }
                            }
                    }
                val tripId =
                    withContext(Dispatchers.IO){
                        AppDataStore(applicationContext)
                            .readData("tripId")?.let { json ->
                                try {
                                    Gson().fromJson(json, String::class.java)
                                } catch (_: JsonSyntaxException) {
                                    json
                                }
                            }
                    }
                Traces.logInfo("Driver service running: $isRunning : $status", mapOf("running" to isRunning, "driverStatus" to status, "tripId" to tripId))
                withContext(Dispatchers.Main){
                    // A running service is left alone, and any other status, including null when
                    // nothing is stored, starts nothing.
                    if (!isRunning) if(status=="ONLINE" || status=="IN_TRIP"){
                        Traces.logInfo("Service started by work manager", mapOf("status" to status))
                        // Android refuses a start while the app is in the background; that must not
                        // crash the app, the next check tries again.
                        try {
                            applicationContext.startService(Intent(applicationContext, DriverService::class.java))
                        } catch (e: IllegalStateException) {
                            Traces.record(e)
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }

        // Success is reported whatever the check found, so WorkManager does not retry this run.
        return Result.success()
    }
}
