/*
 * Wraps the platform LocationManager in two ways. getLocation asks one enabled provider, GPS
 * before network, for a single current fix and answers on the main thread. requestLocationUpdates
 * subscribes a caller's listener to GPS fixes every 5 s. Each caller listener is wrapped in a
 * platform listener kept in registered, and removeLocationUpdates uses that map to unregister the
 * same wrapper, so both calls need the identical listener object. A missing permission never
 * throws out of these calls: a one-shot request gets null, and a subscription logs and registers
 * nothing.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.LocationListener

/**
 * Location fixes from the platform LocationManager, handed to listeners of the Play services type.
 */
class LocationClient(context: Context) {

    private val appContext = context.applicationContext
    private val locationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // Platform listeners registered for each caller's listener, so removal finds the right one.
    private val registered = HashMap<LocationListener, LocationListenerCompat>()

    private fun bestProvider(): String? = when {
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) -> LocationManager.GPS_PROVIDER
        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) -> LocationManager.NETWORK_PROVIDER
        else -> null
    }

    /**
     * One current fix on the main thread; null when location is off, not permitted or none comes in
     * time.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(callback: (Location?) -> Unit) {
        // With no enabled provider the callback runs at once on the caller's thread, not through
        // the main executor.
        val provider = bestProvider() ?: return callback(null)
        try {
            LocationManagerCompat.getCurrentLocation(
                locationManager, provider, CancellationSignal(), ContextCompat.getMainExecutor(appContext)
            ) { location -> callback(location) }
        } catch (e: SecurityException) {
            callback(null)
        }
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(listener: LocationListener) {
        if (registered.containsKey(listener)) return
        val platformListener = LocationListenerCompat { location -> listener.onLocationChanged(location) }
        try {
            // Always GPS with a minimum distance of 0, so fixes come by time alone; unlike
            // getLocation, nothing falls back to network when GPS is off.
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, UPDATE_INTERVAL_MS, 0f, platformListener, Looper.getMainLooper()
            )
            // Recorded only after the request succeeds, so a denied permission leaves no entry and
            // a later call can try again.
            registered[listener] = platformListener
        } catch (e: SecurityException) {
            Log.w("LocationClient", "No location permission: $e")
        }
    }

    fun removeLocationUpdates(listener: LocationListener) {
        registered.remove(listener)?.let { locationManager.removeUpdates(it) }
    }

    companion object {
        private const val UPDATE_INTERVAL_MS = 5000L
    }
}
