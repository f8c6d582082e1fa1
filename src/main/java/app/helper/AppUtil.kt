/*
 * Holds stateless helpers for traffic counters, fare lookup, location and service checks, and the
 * login token. stopDriverService and isLoggedIn share the "Token" entry of AppDataStore: the first
 * deletes it, and the second reads and parses it. Each method builds its own system-service or
 * data-store handle on every call.
 */
package app.helper

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.TrafficStats

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.FareBreakupDetails
import com.fennofen.autopilot.driver.partner.rider.service.DriverService

import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.realm.kotlin.types.RealmList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppUtil {
    fun getDataUsageMb(context: Context): Double {
        val uid = context.packageManager.getApplicationInfo(
            context.packageName, 0
        ).uid

        val rx = TrafficStats.getUidRxBytes(uid)
        val tx = TrafficStats.getUidTxBytes(uid)

        // Adds received and sent bytes for this app's UID and converts them to mebibytes; for
        // example, 3145728 + 1048576 bytes gives 4194304 / 1048576 = 4.0.
        return (rx + tx) / (1024.0 * 1024.0)
    }

    fun findTotalFare(fareBreakupDetails: RealmList<FareBreakupDetails>?): Double? {
        if (fareBreakupDetails == null) return null
        // Returns null both when the list is null and when no entry has the key TOTAL_FARE; with
        // duplicate keys, find returns the first match.
        return fareBreakupDetails.find { it.key.equals("TOTAL_FARE") }?.value
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @Suppress("DEPRECATION")
    fun isServiceRunning(context: Context, serviceClassName: String): Boolean {
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

        return try {
            // Matches the fully qualified class name of each running service, and a
            // SecurityException counts as not running.
            activityManager!!
                .getRunningServices(Int.MAX_VALUE)
                .any { serviceClassName == it.service.className }
        } catch (e: SecurityException) {
            false
        }
    }

    fun stopDriverService() {
        MainApplication.context.stopService(
            Intent(
                MainApplication.context,
                DriverService::class.java
            )
        )
        // The deletion runs in a new IO scope and is not awaited, so this method returns before
        // the token is gone.
        CoroutineScope(Dispatchers.IO).launch {
            AppDataStore(MainApplication.context).deleteData("Token")
        }
    }

    suspend fun isLoggedIn(): Boolean {
        val logInData = AppDataStore(MainApplication.context).let {
            withContext(Dispatchers.IO) {
                // A missing Token entry yields null; otherwise the user counts as logged in only
                // when the string parses into a UserToken.
                it.readData("Token")?.let { it1 ->
                    try {
                        return@withContext Gson().fromJson(
                            it1,
                            UserToken::class.java
                        )
                    } catch (e: JsonSyntaxException) {
                        // Stored value is not JSON, so it holds no token
                        return@withContext null
                    }
                }
            }
        }
        return logInData != null
    }
}
