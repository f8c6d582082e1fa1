/*
 * Exposes React Native methods that start and stop database observers for trips, chats, the
 * driver, notifications and allocated tasks, and turn what those observers report into JS events
 * or promise results. Each observer kind has one shared Job and a subscriber list. A subscribe
 * call starts the job only when none is active, and records one entry. The matching unsubscribe
 * removes at most one entry and cancels the job once the list is empty. The callback classes get
 * this module so they can reach reactContext to emit events, mainApp to store values, and the
 * cached payloads that are replayed to late subscribers. Subscribe and unsubscribe calls of one
 * kind must stay paired, or an observer outlives its users or stops too early.
 */
package com.fennofen.autopilot.driver.partner.rider.nativeModules

import android.annotation.SuppressLint
import android.util.Log
import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatMessages
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.gson.JsonSyntaxException
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Traces
import app.realm.RealmDB
import java.util.Calendar

class RealmModule(internal val reactContext: ReactContext) :
    ReactContextBaseJavaModule() {
    // Each subscriber list holds one "<job key>-<index>" entry per subscriber of the shared job
    private var newTripJob: Job? = null
    /**
     * Only the size of these lists is ever read, because unsubscribe drops index 0 and cancels at
     * size zero. The key part of an entry is the same for every job, since Job.key is the
     * coroutine context key Job, or it is null while no job is set.
     */
    private val newTripSubscriber = arrayListOf<String>()

    private var driverSTJob: Job? = null
    /**
     * Holds one job per id in the observed driver's scheduledTripIds. TripAssuranceDriverCallback
     * replaces the list each time that field changes, and unsubscribeTripAssurance cancels it.
     */
    internal var assuranceTripsJob: List<Job>? = null
    private val driverSTSubscriber = arrayListOf<String>()

    private var tripJob: Job? = null
    private val tripSubscriber = arrayListOf<String>()

    private var driverJob: Job? = null
    private val driverSubscriber = arrayListOf<String>()

    private var tripBroadcastJob: Job? = null
    private val tripBroadcastSubscribers = arrayListOf<String>()
    /**
     * Holds the last ScheduledTrip payload, written by ScheduledTripBroadcastCallback. It is
     * replayed to callers who subscribe while the broadcast job is active. A null response leaves
     * it unchanged.
     */
    internal var scheduledTripPrevData: String? = null

    private var chatJob: Job? = null
    private val chatSubscriber = arrayListOf<String>()

    private var driverNotificationSubscriber = arrayListOf<String>()
    private var driverNotificationJob: Job? = null

    /**
     * Holds the last AcceptedTrip payload, which is "[]" when the observer reports no trips. It is
     * replayed to callers who subscribe while the job is active, and is null until the first
     * report.
     */
    private var acceptedScheduledTripPrevData: String? = null
    private var acceptedScheduleTripJob: Job? = null
    private var acceptedScheduleTripSubscriber = arrayListOf<String>()

    private var allocatedTasksSubscribers: ArrayList<String> = arrayListOf()
    private var allocatedTaskJob: Job? = null

    /**
     * If the host Application is not a MainApplication, this cast throws ClassCastException when
     * the module is built.
     */
    internal val mainApp: MainApplication = reactContext.applicationContext as MainApplication


    override fun getName(): String {
        // JS finds this module in NativeModules under this exact string, so renaming it breaks
        // every JS caller.
        return "RealMModule"
    }

    @ReactMethod
    fun subscribeTripBroadcast(driverId: String) {
        Traces.addBreadcrumb("Native:subscribeTripBroadcast")
        // A new observer starts only when there is no job or the old one is no longer active.
        // Otherwise the cached payload is emitted at once, so the new caller does not wait for the
        // next change. The job is set before this returns, so a quick second call finds it.
        if (tripBroadcastJob == null || !tripBroadcastJob!!.isActive) {
            CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
                tripBroadcastJob = RealmDB.subscribeTripBroadcast(
                    driverId,
                    callback = ScheduledTripBroadcastCallback(this@RealmModule)::handleScheduledTripBroadcast
                )
            }
        } else {
            Traces.addBreadcrumb("Native:TripBroadcast already subscribed")
            reactContext
                .getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit("ScheduledTrip", scheduledTripPrevData)
        }
        // The call is counted on both paths, so a caller that only got the cached replay still
        // needs one unsubscribe.
        tripBroadcastSubscribers.add("${tripBroadcastJob?.key}-${tripBroadcastSubscribers.size}")

    }

    @ReactMethod
    fun acknowledgeTripReceived(tripId: String) {
        // Reads the stored driver id off the main thread, then assigns the trip to that driver.
        // With no stored id the acknowledgement is dropped and no event or error is sent.
        CoroutineScope(Dispatchers.Main).launch {
            val dataStore = AppDataStore(reactContext)

            // The stored value is JSON-encoded; the raw value is used when it cannot be parsed
            val driverId = withContext(Dispatchers.IO) {
                // For example, a stored value "\"d42\"" decodes to d42. A missing value skips
                // parsing and gives null.
                dataStore.readData("DriverId")?.let {
                    try {
                        com.google.gson.Gson().fromJson(
                            it,
                            String::class.java
                        )
                    } catch (e: JsonSyntaxException) {
                        it
                    }
                }
            }

            if (driverId != null) {
                Traces.addBreadcrumb("Trip request acknowledged")
                RealmDB.updateTripDriver(tripId, driverId)
            }
        }
    }

    @ReactMethod
    fun pushMessageToChat(chatId: String, messageMap: ReadableMap, tripStage: String?, promise: Promise) {

        // The sender and text come from the JS map, and createdAt is the current time in epoch
        // milliseconds. ChatExistsCallback resolves the promise with true only if RealmDB passes
        // it a non-null chat.
        val message = ChatMessages()
        message.senderId = messageMap.getString("sender")
        message.createdAt = Calendar.getInstance().timeInMillis
        message.message = messageMap.getString("message")
        message.type = 1
        RealmDB.sendChatMessage(chatId, message, tripStage, ChatExistsCallback(promise)::resolveChatExists)
    }

    @ReactMethod
    fun unsubscribeTripBroadcast() {
        Traces.addBreadcrumb("unsubscribeTripBroadcast");
        // Removes one subscriber, and the shared job is cancelled only when none is left. For
        // example, after two subscribes the first call keeps the job and the second stops it.
        // Setting the job to null lets the next subscribe start a fresh observer.
        if (tripBroadcastSubscribers.size > 0) {
            tripBroadcastSubscribers.removeAt(0)
        }
        if (tripBroadcastSubscribers.size == 0) {
            tripBroadcastJob?.cancel()
            tripBroadcastJob = null
        }
    }

    @ReactMethod
    fun subscribeTripAssurance(driverId: String, promise: Promise) {
        // On a fresh start the promise is resolved by TripAssuranceDriverCallback. When the job is
        // already active it resolves true straight away. Every call counts as a subscriber.
        if (driverSTJob == null || !driverSTJob!!.isActive) {
            // Inside launch, this is the new coroutine's scope. It becomes the scope of every
            // per-trip callback that the driver callback creates.
            CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
                driverSTJob = RealmDB.observeDriver(
                    driverId,
                    callback = TripAssuranceDriverCallback(
                        promise,
                        this@RealmModule,
                        this
                    )::handleTripAssuranceDriver
                )
            }
        } else {
            promise.resolve(true)
        }
        driverSTSubscriber.add("${driverSTJob?.key}-${driverSTSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeTripAssurance() {
        if (driverSTSubscriber.size > 0) {
            driverSTSubscriber.removeAt(0)
        }
        if (driverSTSubscriber.size == 0) {
            // The per-trip jobs are cancelled along with the driver observer that creates them, so
            // neither outlives the last subscriber.
            assuranceTripsJob?.forEach { it.cancel() }
            driverSTJob?.cancel()
            driverSTJob = null
        }
    }

    @ReactMethod
    @SuppressLint("LongLogTag")
    fun subscribeToTripChat(chatRoomId: String) {
        // This observer is set synchronously, without a coroutine. While the job is active, a call
        // with another chatRoomId starts nothing and is only counted, so events keep coming for
        // the first room.
        if (chatJob == null || !chatJob!!.isActive) {
            chatJob = RealmDB.observeChatRoom(
                chatRoomId,
                callback = { chat: ChatsV2? ->
                    val json: String = com.google.gson.Gson().toJson(chat)
                    reactContext
                        .getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                        .emit("Chat_Update", json)
                })

        }
        chatSubscriber.add("${chatJob?.key}-${chatSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeTripChat() {
        if (chatSubscriber.size > 0) {
            // Each call undoes one subscribeToTripChat; an extra call on an empty list still
            // cancels, with no effect when chatJob is null.
            chatSubscriber.removeAt(0)
        }
        if (chatSubscriber.size == 0) {
            chatJob?.cancel()
            chatJob = null
        }
    }

    @ReactMethod
    @SuppressLint("LongLogTag")
    fun subscribeDriverStatus() {
        // The driver id comes from the data store, not from JS. It is read off the main thread
        // before the observer starts, so driverJob stays null until then.
        if (driverJob == null || !driverJob!!.isActive) {
            CoroutineScope(Dispatchers.Main).launch {
                val dataStore = AppDataStore(reactContext)

                val driverId = withContext(Dispatchers.IO) {
                    dataStore.readData("DriverId")?.let {
                        try {
                            com.google.gson.Gson().fromJson(
                                it,
                                String::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            it
                        }
                    }
                }
                if (driverId != null) {
                    driverJob = RealmDB.observeDriver(
                        driverId, callback = DriverStatusCallback(this@RealmModule)::publishDriverStatus
                    )
                } else {
                    // With no stored driver id nothing is observed and JS gets DriverStatus_Error,
                    // but the call is still counted below.
                    reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
                        .emit("DriverStatus_Error", "Driver Id is null")
                }
            }
        }
        // Every call counts as a subscriber, the one that starts the observer too.
        driverSubscriber.add("${driverJob?.key}-${driverSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeDriverStatus() {
        if (driverSubscriber.size > 0) {
            driverSubscriber.removeAt(0)
        }
        if (driverSubscriber.size == 0) {
            driverJob?.cancel()
            // Clearing the job makes the next subscribeDriverStatus read the driver id again and
            // start a new observer.
            driverJob = null
        }
    }

    @ReactMethod
    fun subscribeNewTrip() {
        // Observes the driver's details and passes them to TripRequestCallback. That callback
        // emits Trip_Request only while the app's foregroundState is true.
        if (newTripJob == null || !newTripJob!!.isActive) {
            CoroutineScope(Dispatchers.Main).launch {
                val dataStore = AppDataStore(reactContext)

                val driverId = withContext(Dispatchers.IO) {
                    dataStore.readData("DriverId")?.let {
                        try {
                            com.google.gson.Gson().fromJson(
                                it,
                                String::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            it
                        }
                    }
                }
                if (driverId != null) {
                    newTripJob = RealmDB.subscribeDriverDetails(
                        driverId, callback = TripRequestCallback(this@RealmModule)::emitTripRequest
                    )
                } else {
                    // Without a stored driver id JS gets Trip_Request_Error instead, and the call
                    // still counts as a subscriber.
                    reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
                        .emit("Trip_Request_Error", "Driver Id is null")
                }
            }
        }
        // Every call counts, also the first, whose job is set only once the driver id is read.
        newTripSubscriber.add("${newTripJob?.key}-${newTripSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeNewTrip() {
        if (newTripSubscriber.size > 0) {
            newTripSubscriber.removeAt(0)
        }
        if (newTripSubscriber.size == 0) {
            newTripJob?.cancel()
            newTripJob = null
        }
    }

    @ReactMethod
    fun subscribeToTrip(tripId: String) {

        // While the job is active, a call for another tripId starts nothing and is only counted.
        if (tripJob == null || !tripJob!!.isActive) {
            tripJob = RealmDB.subscribeTrip(tripId) { trip: Trip? ->
                val json = if (trip != null) com.google.gson.Gson().toJson(trip) else null
                reactContext
                    .getJSModule(RCTDeviceEventEmitter::class.java)
                    .emit("TripDetails", json)
            }
        }
        tripSubscriber.add("${tripJob?.key}-${tripSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeTrip() {
        if (tripSubscriber.size > 0) {
            tripSubscriber.removeAt(0)
        }
        if (tripSubscriber.size == 0) {
            tripJob?.cancel()
            tripJob = null
        }
    }

    @ReactMethod
    fun updateChatStatus(chatId: String, isOnline: Boolean) {
        RealmDB.setChatOnlineStatus(chatId, isOnline)
    }

    @ReactMethod
    fun updateLastRead(chatId: String) {
        // The call is passed to RealmDB.refreshChat, and no result goes back to JS.
        RealmDB.refreshChat(chatId)
    }

    @ReactMethod
    fun fetchTripDetails(tripId: String, promise: Promise) {
        // TripDetailsCallback resolves the promise with the trip's JSON, or with null when there
        // is no trip or it cannot be serialized.
        RealmDB.observeTrip(tripId, TripDetailsCallback(promise)::resolveTripJson)
    }

    @ReactMethod
    @SuppressLint("LongLogTag")
    fun subscribeToScheduledAcceptedTrips(driverId: String) {

        if (acceptedScheduleTripJob == null || !acceptedScheduleTripJob!!.isActive) {
            // Null and empty lists both produce "[]", so the observer itself never sends JS a null
            // AcceptedTrip.
            acceptedScheduleTripJob = RealmDB.observeTripsForDriver(driverId) { trips ->
                if (trips != null && trips.isNotEmpty()) {
                    val tripData = com.google.gson.Gson().toJson(trips)
                    acceptedScheduledTripPrevData = tripData
                    reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                        .emit("AcceptedTrip", tripData)
                } else {
                    acceptedScheduledTripPrevData = "[]"
                    reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                        .emit("AcceptedTrip", "[]")
                }

            }

        } else {
            // The cached payload is replayed, and it is still null if the observer has not
            // reported yet.
            reactContext.getJSModule<RCTDeviceEventEmitter>(RCTDeviceEventEmitter::class.java)
                .emit("AcceptedTrip", acceptedScheduledTripPrevData)
        }

        acceptedScheduleTripSubscriber.add("${acceptedScheduleTripJob?.key}-${acceptedScheduleTripSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeAcceptedScheduleTrip() {
        if (acceptedScheduleTripSubscriber.size > 0) {
            acceptedScheduleTripSubscriber.removeAt(0)
        }
        if (acceptedScheduleTripSubscriber.size == 0) {
            acceptedScheduleTripJob?.cancel()
            acceptedScheduleTripJob = null
        }
    }

    @ReactMethod
    fun subscribeToDriverNotification(driverId: String?) {
        if (driverNotificationJob == null || !driverNotificationJob!!.isActive) {
            // A null driverId with no active job returns before counting, so it needs no matching
            // unsubscribe. With an active job the id is not used at all and the call is counted.
            if (driverId != null) {
                driverNotificationJob = RealmDB.observeNotifications(driverId)
                { notification ->
                    val notificationJson = com.google.gson.Gson().toJson(notification)
                    // Each notification payload is also written to the debug log, tagged with the
                    // application id.
                    Log.d(BuildConfig.APPLICATION_ID, "response" + notificationJson)
                    reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
                        .emit("DriverNotifications", notificationJson)
                }
            } else {
                return
            }
        }
        driverNotificationSubscriber.add("${driverNotificationJob?.key}-${driverNotificationSubscriber.size}")
    }

    @ReactMethod
    fun unsubscribeDriverNotification() {
        if (driverNotificationSubscriber.size > 0) {
            driverNotificationSubscriber.removeAt(0)
        }

        if (driverNotificationSubscriber.size == 0) {
            driverNotificationJob?.cancel()
            driverNotificationJob = null
        }
    }

    @ReactMethod
    fun subscribeB2BAllocatedTask(driverId: String) {
        // Nothing is emitted to JS here: AllocatedTaskCallback only stores each trip under
        // lastAllocatedB2BTask on mainApp.
        if (allocatedTaskJob == null || !allocatedTaskJob!!.isActive) {
            CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
                allocatedTaskJob =
                    RealmDB.observeDriverTrip(driverId, callback = AllocatedTaskCallback(this@RealmModule)::saveLastAllocatedTask)
            }
        }
        // Every call counts as a subscriber, the one that starts the observer too.
        allocatedTasksSubscribers.add("${allocatedTaskJob?.key}-${allocatedTasksSubscribers.size}")

    }

    @ReactMethod
    fun unsubscribeB2BAllocatedTask() {
        // Removes one recorded subscriber; the job is cancelled once none is left.
        if (allocatedTasksSubscribers.isNotEmpty()) {
            allocatedTasksSubscribers.removeAt(0)
        }
        if (allocatedTasksSubscribers.isEmpty()) {
            allocatedTaskJob?.cancel()
            allocatedTaskJob = null
        }

    }

}
