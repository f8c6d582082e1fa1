/*
 * Links a driver service's lifecycle to tracing and data-usage logging. On create it starts
 * observing the application's connectivity state and saves a data-usage baseline. The first time
 * connectivity reports true, it opens a "Service Started" span tagged with the driver's status and
 * id. On destroy it removes that observer, logs the data used since the baseline and closes the
 * span. Every step runs in a new coroutine, so no step waits for another except the baseline reset
 * inside startMonitorDataUsage.
 */
package com.fennofen.autopilot.driver.partner.rider.monitor

import android.annotation.SuppressLint
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.helper.AppUtil
import app.helper.DateUtils
import app.helper.roundToTwoDecimals
import app.log.Attributes
import app.log.Traces
import app.realm.RealmDB
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.service.DriverService
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Date
import kotlin.math.floor

class ServiceMonitor(val driverService: DriverService) :
    DefaultLifecycleObserver {

    /**
     * Set after the first start trace and never reset, so reconnecting later opens no further
     * start spans for this instance.
     */
    private var startTraced = false

    /**
     * False values are ignored, and so are true values once the start span has been traced.
     */
    private val connectivityObserver = Observer<Boolean> { isConnected ->
        if (isConnected && !startTraced) {
            serviceLifeTrace(MonitorState.ServiceStarted)
            startTraced = true
        }
    }

    /**
     * Reads the stored driver id. If there is none, it only leaves a breadcrumb. Otherwise it
     * observes that driver and uses a driver update to start or stop the span.
     */
    private fun serviceLifeTrace(serviceState: MonitorState) {
        CoroutineScope(Dispatchers.Main).launch {
            val driverId = AppDataStore(driverService.applicationContext).getObject<String>("DriverId")
            if (driverId != null) {
                var job: Job? = null
                job = RealmDB.observeDriver(
                    driverId
                ) { updatedDriver ->
                    when (serviceState) {
                        MonitorState.ServiceStarted -> {
                            Traces.createSpan("Service Started")
                            Traces.startSpanWithAttributes(
                                spanName = "Service Started",
                                attributes = buildTraceParams(updatedDriver?.obj)
                            )
                        }

                        MonitorState.ServiceStopped -> {
                            // Uses the same span name as the start branch, so it closes the span
                            // that branch opened.
                            Traces.stopSpanWithAttributes(
                                spanName = "Service Started",
                                attributes = buildTraceParams(updatedDriver?.obj)
                            )
                        }
                    }
                    // Cancels the driver observation once an update has been handled, so later
                    // driver changes send no more span events.
                    job?.cancel()
                }
            } else {
                Traces.addBreadcrumb("Service Trace not start: driver id is null")
            }
        }
    }

    /**
     * A null driver gives the string "null" for both attributes, because toString is called on a
     * nullable value.
     */
    private fun buildTraceParams(updatedDriver: Driver?): List<Attributes> {
        return listOf(
            Attributes("driverStatus", updatedDriver?.driverStatus.toString()),
            Attributes("driverId", updatedDriver?._id.toString())
        )
    }

    private fun startMonitorDataUsage() {
        CoroutineScope(Dispatchers.IO).launch {
            val dataStore = AppDataStore(driverService)
            // The earlier baseline is reported and cleared before the new one is saved.
            stopMonitorDataUsage().join()
            // The baseline stores megabytes used and the current epoch millis as JSON.
            val obj = mapOf("dataUsage" to AppUtil.getDataUsageMb(driverService), "dateTime" to System.currentTimeMillis())
            dataStore.saveData("DataMetricWhileWorking", Gson().toJson(obj))
        }
    }

    @SuppressLint("DefaultLocale")
    private fun stopMonitorDataUsage(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            val dataStore = AppDataStore(driverService)
            val oldDataUsageObj = dataStore.getObject<Map<String, Any>>("DataMetricWhileWorking")
            // With no saved baseline, nothing is logged.
            if(oldDataUsageObj == null) return@launch
            val oldDataUsage = oldDataUsageObj["dataUsage"] as Double
            // Both numbers are read back as Double, so the timestamp goes through toLong before it
            // is formatted as a date.
            val oldTimeStamp = oldDataUsageObj["dateTime"] as Double
            val dataConsumed = (AppUtil.getDataUsageMb(driverService) - oldDataUsage).roundToTwoDecimals()
            // Duration is whole minutes rounded down. For example, 150000 ms gives 2.5, which
            // becomes 2.
            Traces.logInfo("Data usage", mapOf(
                "dataConsumed" to dataConsumed,
                "duration" to floor((System.currentTimeMillis() - oldTimeStamp) / (1000 * 60)).toInt(),
                "startDateTime" to DateUtils.formatDateTime(Date(oldTimeStamp.toLong())),
                "endDateTime" to DateUtils.formatDateTime()
            ))
            // Removing the baseline means a second stop call without a new start logs nothing.
            dataStore.deleteData("DataMetricWhileWorking")
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Requires the service's application to be MainApplication. Any other type makes the cast
        // throw.
        val myApp = driverService.application as MainApplication
        myApp.connectivityState.observeForever(connectivityObserver)
        startMonitorDataUsage()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        val myApp = driverService.application as MainApplication
        myApp.connectivityState.removeObserver(connectivityObserver)
        // The returned job is not joined, so the data report runs at the same time as the stop
        // trace.
        stopMonitorDataUsage()
        serviceLifeTrace(MonitorState.ServiceStopped)
    }

}
