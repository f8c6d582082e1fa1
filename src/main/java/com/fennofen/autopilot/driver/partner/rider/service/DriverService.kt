/*
 * Runs the driver's background work as a foreground location service. onCreate registers a GPS
 * provider receiver and moves a ServiceMonitor lifecycle to CREATED. onStartCommand puts the
 * service in the foreground with an ongoing notification and, on the first start, creates the trip
 * request listener, location worker, in-trip overlay and floating button. The application's
 * foregroundState LiveData then drives them: false makes them listen, show and observe, while true
 * stops, hides and closes them. onDestroy undoes all of this.
 */
package com.fennofen.autopilot.driver.partner.rider.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.LocationManager
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import app.driver.service.FabButton
import app.driver.service.InTripOverlay
import app.driver.service.LocationWorker
import app.driver.service.TripRequestListener
import app.log.Traces
import app.receiver.GpsStateReceiver

import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.R
import com.fennofen.autopilot.driver.partner.rider.monitor.ServiceMonitor

import lifecycle.AppLifecycleRegistry

class DriverService : Service() {
    /**
     * These stay null until the first onStartCommand; tripRequestListener also serves as the
     * marker that the components already exist.
     */
    private var tripRequestListener: TripRequestListener? = null
    private var locationWorker: LocationWorker? = null
    private var inTripOverlay: InTripOverlay? = null
    private var fabButton: FabButton? = null
    private var providerChangeReceiver: GpsStateReceiver? = null

    /**
     * Every startForeground call uses this same id, so a repeated start updates the one
     * notification instead of posting another.
     */
    private val notificationId = 1
    private val channelId = "LocationServiceChannel"

    /**
     * serviceMonitor only gets lifecycle events from lifecycleRegistry, whose state this service
     * sets by hand in onCreate and onDestroy.
     */
    private var serviceMonitor = ServiceMonitor(this)
    private var lifecycleRegistry = AppLifecycleRegistry()

    private val stateObserver : Observer<Boolean> = object : Observer<Boolean> {
        // Each call is null-safe, so a component that was never created is skipped instead of
        // failing.
        override fun onChanged(state: Boolean) {
            if (!state){
                Traces.addBreadcrumb("Driver Service starts observing")
                this@DriverService.tripRequestListener?.startListening()
                this@DriverService.fabButton?.show()
                this@DriverService.inTripOverlay?.observeTrip()
            }
            else {
                Traces.addBreadcrumb("Driver Service stop observing")
                this@DriverService.tripRequestListener?.stopListening()
                this@DriverService.fabButton?.hide()
                this@DriverService.inTripOverlay?.close()
            }
        }

    }

    /**
     * Creating the channel on every call is allowed: an existing channel with this id is kept, and
     * only its name and description may be updated.
     */
    private fun createNotification(): Notification {
        val notificationChannel = NotificationChannel(
            channelId,
            "Location Service Channel",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(notificationChannel)

        return NotificationCompat.Builder(this, channelId)
            .setContentTitle("Driver Service")
            .setContentText("Running in the background")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
    }

    private fun initComponents() {
        tripRequestListener = TripRequestListener(applicationContext)
        locationWorker = LocationWorker(applicationContext)
        inTripOverlay = InTripOverlay(applicationContext)

        // Location updates start unconditionally; the other components follow the current state,
        // which stateObserver receives as soon as it is attached, after these fields are set.
        locationWorker?.startLocationUpdates()
        fabButton = FabButton(applicationContext)
        (applicationContext as MainApplication).foregroundState.observeForever(stateObserver)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // Initialize the receiver
        providerChangeReceiver = GpsStateReceiver()
        // Both actions are watched so the receiver hears about location provider changes.
        val filter = IntentFilter().apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            addAction(Intent.ACTION_PROVIDER_CHANGED)
        }

        // From Android 13 on, receivers registered at runtime need an export flag; older versions
        // take none.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(providerChangeReceiver, filter, RECEIVER_EXPORTED)
        } else registerReceiver(providerChangeReceiver, filter)


        // The observer is added before the state change so serviceMonitor receives ON_CREATE.
        lifecycleRegistry.registry().addObserver(serviceMonitor)
        lifecycleRegistry.registry().currentState = Lifecycle.State.CREATED
    }


    override fun onDestroy() {
        // The state is set before the observer is removed, so serviceMonitor still receives
        // ON_DESTROY.
        lifecycleRegistry.registry().currentState = Lifecycle.State.DESTROYED
        lifecycleRegistry.registry().removeObserver(serviceMonitor)
        super.onDestroy()
        Traces.addBreadcrumb("Driver Service- service stopped")
        // Release the resources of the components
        locationWorker?.stopLocationUpdates()
        tripRequestListener?.stopListening()
        inTripOverlay?.close()
        fabButton?.hide()
        (applicationContext as MainApplication).foregroundState.removeObserver(stateObserver)
        // Leaving the foreground also removes the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        providerChangeReceiver?.let { unregisterReceiver(it) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // From Android 10 on, the location foreground type is passed, and it has to be
            // declared for this service in the manifest.
            startForeground(notificationId, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(notificationId, createNotification())
        }
        Traces.addBreadcrumb("Driver Service- service starts")
        // A repeated start command keeps the running components instead of starting a second set
        if (tripRequestListener == null) initComponents()
        Log.d("Trace", "onStartCommand")
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // onStartCommand may then get a null intent, which this method never reads.
        return START_STICKY
    }
}
