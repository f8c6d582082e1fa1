/*
 * Keeps the app's Realm connections in one object and runs driver, trip, chat and notification
 * queries, change flows and writes against them on IO coroutines. Public wrappers launch work in
 * the shared scope and return its Job; the work calls getOrOpenRealm, which reuses a connected
 * online realm, else logs in through getRealmInstance to open the synced realmInstance, else opens
 * a local realm. The mutex serialises opening, and close cancels the scope and clears
 * realmInstance and realmApp, so the next call logs in again. Several collectors copy managed
 * objects out of the realm before handing them to callbacks.
 */
package app.realm

import android.annotation.SuppressLint
import android.location.Location
import android.util.Log

import app.helper.AppUtil
import app.log.Traces

import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.MainApplication
import com.fennofen.autopilot.driver.partner.rider.dataStore.AppDataStore
import com.fennofen.autopilot.driver.partner.rider.dataStore.dataType.UserToken
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Chat
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatMessages
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Checklist
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChecklistStatus
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChecklistTask
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChecklistTaskStatus
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ClientCustomerDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ClientSpocDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ConsumerRating
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.CustomerDetail
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.CustomerDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.DestinationDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.DriverDetail
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.DriverDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.DriverRating
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.FareBreakupDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Messages
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Notification
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.NotificationData
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.PickupDetail
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ScheduledTripData
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.SourceDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.SpecialInstructions
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Stops
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Summon
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TaskStatus
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TripBroadcast
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.UserDetail
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.UserDetails
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.VehicleDetails

import io.realm.kotlin.Configuration
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.ext.copyFromRealm
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.internal.schema.RealmClassImpl
import io.realm.kotlin.log.LogLevel
import io.realm.kotlin.log.RealmLog
import io.realm.kotlin.mongodb.App
import io.realm.kotlin.mongodb.Credentials
import io.realm.kotlin.mongodb.User
import io.realm.kotlin.mongodb.exceptions.AuthException
import io.realm.kotlin.mongodb.exceptions.ConnectionException
import io.realm.kotlin.mongodb.subscriptions
import io.realm.kotlin.mongodb.sync.ConnectionState
import io.realm.kotlin.mongodb.sync.ConnectionStateChange
import io.realm.kotlin.mongodb.sync.SubscriptionSet
import io.realm.kotlin.mongodb.sync.SubscriptionSetState
import io.realm.kotlin.mongodb.sync.SyncConfiguration
import io.realm.kotlin.mongodb.sync.SyncSession
import io.realm.kotlin.mongodb.syncSession
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.ObjectChange
import io.realm.kotlin.notifications.ResultsChange
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.notifications.UpdatedObject
import io.realm.kotlin.schema.RealmClass
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.TypedRealmObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import token.TokenManager

@Suppress("unused", "ClassName")
object RealmDB {
    private const val TAG = "RealmDB"

    /**
     * Synced realm opened by getRealmInstance after a successful login. Its sync session decides
     * isOnline, and RealmDB.copyFromRealm copies through it, so those copies are null while this
     * is null.
     */
    private var realmInstance: Realm? = null
    // The local realm opened while no sign-in succeeds, kept apart from the signed-in one
    private var openRm: Realm? = null
    // The realm opened while online, reused by the online calls until it is closed
    private var onlineRm: Realm? = null
    /**
     * Created again on each login attempt in initRealmInstance; userLogin logs in through it and
     * yields null while it is null.
     */
    private var realmApp: App? = null
    /**
     * A var because close cancels this scope and replaces it. Every Job returned by the public
     * wrappers is a child of it, so cancelling it ends all their observers at once.
     */
    private var scope = CoroutineScope(Dispatchers.IO)
    /**
     * Shared by getRealmInstance and the online branch of getOrOpenRealm. A kotlinx Mutex is not
     * reentrant, so these two lock sections must never nest; getOrOpenRealm releases its lock
     * before it calls getRealmInstance.
     */
    private val mutex = Mutex()

    // Online while the stored realm's sync session is connected
    private val isOnline: Boolean
        get() = realmInstance?.syncSession?.connectionState == ConnectionState.CONNECTED

    /***************************************************************************
     * Close all the active connections manually
     */
    fun closeDBConnection(){
        // Runs on its own scope rather than `scope`, so a later close() does not cancel it. Fields
        // are not cleared here; getRealmInstance sees the closed realmInstance through isClosed()
        // and logs in again.
        CoroutineScope(Dispatchers.IO).launch {
            realmInstance?.close()
            onlineRm?.close()
            // Removes the logged-in user before the App is closed, so a later login starts without
            // it.
            realmApp?.currentUser?.remove()
            realmApp?.close()
        }
    }


    /***************************************************************************
     * Open a realm connection while online, otherwise reuse the stored one
     */
    suspend fun getOrOpenRealm(): Realm? {

        // Any exception from building a config, opening a realm or logging in is traced, and the
        // method returns null instead.
        try {

            // Gives the sync configuration when realmApp has a current user and the local one
            // otherwise. isOnline stays false until realmInstance exists and its session is
            // connected.
            val config = getRealmConfig()

            // Open an instance while online, once
            if (isOnline && config != null) {
                // Kept in onlineRm and returned to every online call while it is open, so instances
                // do not pile up, and closing RealmDB closes it. The mutex lets one caller open it.
                val rm = mutex.withLock { onlineRm?.takeUnless { it.isClosed() } ?: Realm.open(config).also { onlineRm = it } }
                // Only logs the state; it does not wait for the subscriptions to finish.
                checkFullSyncStatus(rm.subscriptions)
                return rm
            }
            // Reached when realmInstance is missing or its session is not connected.
            Log.d(BuildConfig.APPLICATION_ID, "Taking internet hits")

            // Logs in and opens the synced realm once, reusing it after that; while the sign-in
            // fails, the local realm is opened once and reused
            return getRealmInstance() ?: openRm ?: run {
                // Opens whatever getRealmConfig returns at this moment. If that is null the !!
                // throws, and the catch below turns it into a null result. The return inside run
                // exits getOrOpenRealm itself.
                openRm = Realm.open(getRealmConfig()!!)
                return openRm
            }


        }catch (e: Exception){
            Log.d(TAG, "Error while initialising ${e.message}")
            Traces.record(e)
        }
        return null
    }

    /***************************************************************************
     * check sync status
     */
    private fun checkFullSyncStatus(subscriptions: SubscriptionSet<Realm>){

        // Logs only the COMPLETE state; pending or error states pass silently.
        if(subscriptions.state == SubscriptionSetState.COMPLETE) {
            Log.d(BuildConfig.APPLICATION_ID, subscriptions.state.toString())
        }
    }

    /***************************************************************************
     * Initialise sync config with the initial subscriptions
     */
    private suspend fun getSyncConfig(user: User? = realmApp?.currentUser): SyncConfiguration? {

        // Any builder failure is traced and becomes null, which makes getRealmConfig fall back to
        // the local configuration.
        try {
            Traces.logInfo("Getting sync configuration Pre", emptyMap())

            // The default user is read when the call is made. With no logged-in user there is
            // nothing to sync with, so there is no sync configuration.
            if (user == null) return null

            // rerunOnOpen = true adds the four queries again on every open. "TRUEPREDICATE"
            // matches every object, so each of Driver, Trip, ChatsV2 and TripBroadcast is
            // subscribed in full.
            val syncConfig = SyncConfiguration.Builder(
                user, realmSchemaClasses()
            ).initialSubscriptions(rerunOnOpen = true) {                    // Trigger backfill everytime realm is initialised
                // Subscribe to every document of each synced collection
                add(it.query<Driver>("TRUEPREDICATE"))
                add(it.query<Trip>("TRUEPREDICATE"))
                add(it.query<ChatsV2>("TRUEPREDICATE"))
                add(it.query<TripBroadcast>("TRUEPREDICATE"))
            }
            .name("tempRealm.realm")
            .errorHandler { _, error ->
                Traces.addBreadcrumb("Sync Error : ${error.message}")
                // Sync errors are only logged and traced; the realm stays open.
                Log.d(BuildConfig.APPLICATION_ID, error.toString())
            }
            .build()

            // Reached only when the builder did not throw, so the pre/post pair in the trace shows
            // whether building succeeded.
            Traces.logInfo("Getting sync configuration Post", emptyMap())
            return syncConfig

        }catch (e: Exception){
            Log.d(BuildConfig.APPLICATION_ID, "Err getting sync config $e")
            Traces.record(e)

            return null
        }
    }

    /**
     * Builds both configurations and returns the synced one when a user exists. Both use the file
     * name "tempRealm.realm" and the same schema set.
     */
    private suspend fun getRealmConfig(user: User? = realmApp?.currentUser): Configuration? {

        try {
            Traces.logInfo("Getting realm configuration Pre", emptyMap())

            // Local fallback over the same schema classes, used when no sync configuration can be
            // built.
            val config = RealmConfiguration.Builder(realmSchemaClasses())
            config.name("tempRealm.realm")
            // Called with its own default user, realmApp's current user at this moment.
            val syncConfig = getSyncConfig()

            Traces.logInfo("Getting realm configuration Post", emptyMap())
            // Prefer the synced configuration, fall back to a local one
            return syncConfig ?: config.build()


        }catch (e: Exception){
            // Traced, and null makes getOrOpenRealm's open step throw into its own catch.
            Log.d(BuildConfig.APPLICATION_ID, "Err getting realm config $e")
            Traces.record(e)

            return null
        }

    }

    /***************************************************************************
     * Query driver partner
     */
    fun CoroutineScope.queryDriver(driverId: String, onDriver: (SingleQueryChange<Driver>?) -> Unit){
        // Runs in the receiver scope on IO. The collect does not return, so the job lives until
        // that scope is cancelled. onDriver receives the managed change, not a detached copy.
        launch(Dispatchers.IO) {

            val rm = getOrOpenRealm()

            rm?.let {
                    // `\$0` stops Kotlin from reading a template, so Realm gets the literal
                    // placeholder $0 bound to driverId. A plain "$0" elsewhere also stays literal,
                    // because a digit cannot start a template name.
                    rm.query<Driver>("_id == \$0", driverId)
                    .first().asFlow().collect { onDriver(it) }
            } ?: kotlin.run {
                // A null realm is reported once as null, and nothing further is emitted.
                onDriver(null)
            }
        }
    }

    /**
     * query trip
     */
    fun CoroutineScope.currentTripSubscriber(driverId: String, onChange: (SingleQueryChange<Trip>?) -> Unit){
        // Two steps: a one-off lookup of the driver, then a live flow on the trip whose id that
        // driver held at lookup time.
        launch(Dispatchers.IO) {
            val rm = getOrOpenRealm()
            val driver = rm?.let {
                // find() returns a snapshot, so a missing driver is reported once as null rather
                // than waited for.
                val res =  rm.query<Driver>("_id=\$0", driverId)
                res.find()
            }

            rm?.let {
                // If the driver is not found, onChange gets null. The tripId is read once, so later
                // changes to it are not followed.
                if( driver != null && driver.isNotEmpty()){
                    rm.query<Trip>("_id == \$0", driver.first().tripId)
                        .first()
                        .asFlow()
                        .collect { onChange(it) }
                } else onChange(null)
            } ?: onChange(null)
        }
    }

    /**
     * query B2B allocated trip
     */
    fun CoroutineScope.getB2BAllocatedTask(driverId: String, onTrip: (Trip?) -> Unit) {
        // Emits every time the matching set changes, passing only the first match (detached) or
        // null when nothing matches.
        launch(Dispatchers.IO) {

            val rm = getOrOpenRealm()

            rm?.let {realm ->

                val query = "tripBookingMode=\'SCHEDULED\'"+ " && stage=\'DRIVER_ALLOCATED\'"+" && driverId=\$0 && (clientType=\'B2B\' || clientType=\'C2B\')" +
                    " && receivedBy != \$0"

                // copyFromRealm detaches the trip so the callback can keep it after the live
                // results change.
                realm.query<Trip>(query, driverId).asFlow().collect { value ->
                    val trip = if (value.list.isEmpty()) null else rm.copyFromRealm(value.list.first())
                    onTrip(trip)
                }

            } ?: kotlin.run {

                // No realm means a single null, with no flow started.
                onTrip(null)

            }
        }
    }

    /**
     * Mark the trip as received by the given user
     */
    fun acknowledgeTrip(tripId: String, receivedBy: String){
        // Launches on a new scope, not `scope`, so updateTripDriver's returned Job ends when this
        // launch is made, not when the write finishes.
        CoroutineScope(Dispatchers.IO).launch {

            getOrOpenRealm()?.let { rm ->
                rm.write {
                    // The trip is found through the realm, then findLatest gives its live copy
                    // inside the transaction, which is the only copy that can be changed. A
                    // missing id writes nothing.
                    rm.query<Trip>("_id=\$0", tripId).find().firstOrNull()
                        ?.let { trip ->
                            findLatest(trip)?.receivedBy = receivedBy
                        }

                }
            }
        }
    }


    /**
     * Append a message to the chat and update the driver's latest message stage
     */
    fun pushMessageToChat(chatId: String, message: ChatMessages, stage: String?, onChat: (ChatsV2?) -> Unit){
        // Launches on its own scope, so close() does not cancel a message that is already being
        // written.
        CoroutineScope(Dispatchers.IO).launch {

            val rm = getOrOpenRealm()
            rm?.let {
                // onChat is called from inside this write block, before the transaction commits,
                // on the IO thread.
                rm.write {
                    // A missing chat writes nothing and calls onChat(null).
                    val chat = rm.query<ChatsV2>("_id=\$0", chatId).find().firstOrNull()
                    chat?.let { chat ->

                        if(findLatest(chat)?.messages != null) findLatest(chat)?.messages?.add(message)
                        else {
                            val messages = realmListOf<ChatMessages>(message)
                            findLatest(chat)?.messages = messages
                        }

                        stage?.let {
                            findLatest(chat)?.driverRecentMsgStage = stage
                        }
                        // A detached copy with the message and stage just written
                        onChat(findLatest(chat)?.let { copyFromRealm(it) })
                    } ?: kotlin.run {
                        onChat(null)
                    }
                }

            }
        }

    }

    /**
     * Suspends for the life of the driver flow. With no realm it returns at once and never calls
     * emit.
     */
    suspend fun queryNewTrip(driverId: String, emit: (Driver?) -> Unit) {
        val realm = getOrOpenRealm()
        val driver = realm?.query(Driver::class, "_id == $0", driverId)?.first()
        driver?.asFlow()?.collect(NewTripCollector(emit))
    }

    /**
     * Reports the driver only on the first emission and on updates that change tripId or
     * driverStatus. Example: an update that touches only other fields calls nothing. The copy goes
     * through RealmDB.copyFromRealm, so it is null while realmInstance is null.
     */
    class NewTripCollector(private val onDriver: (Driver?) -> Unit) : FlowCollector<SingleQueryChange<Driver>> {
        override suspend fun emit(changes: SingleQueryChange<Driver>) {
            if (isFieldLoaded("tripId", changes) || isFieldLoaded("driverStatus", changes)) {
                onDriver(copyFromRealm(changes))
            }
        }
    }


    /**
     * One-off read, not a subscription. A trip missing locally gets one download of server changes
     * and a second lookup. A trip still missing is traced with the download outcome before
     * response is called with null.
     */
    suspend fun readTripCollection(tripId: String, response: (Trip?) -> Unit) {
        val realm = getOrOpenRealm()
        var trip = loadTrip(realm, tripId)
        var isDownloaded: String? = null
        if (trip == null) {
            try {
                // Pull pending server changes, then look the trip up again
                isDownloaded = realm?.let { it.syncSession }?.downloadAllServerChanges().toString()
                trip = loadTrip(realm, tripId)
            } catch (e: Exception) {
                isDownloaded = "failed"
            }
        }
        if (trip == null)
            Traces.run {
                logError("Trip null after download", mapOf("tripId" to tripId, "isDownloaded" to isDownloaded))
            }
        response(trip)
    }

    /**
     * Returns a detached copy of the first match. `return` inside apply exits loadTrip, so the
     * null below is reached only when there is no match or no realm.
     */
    private fun loadTrip(realm: Realm?, tripId: String): Trip? {
        realm?.apply {
            this.query(Trip::class, "_id == $0", tripId).find().run {
                if (isNotEmpty()) {
                    // totalFare is set on the detached copy only, so the stored trip keeps its own
                    // value.
                    return (this@apply.copyFromRealm(first())).also { it.totalFare = (AppUtil.findTotalFare(it.fareBreakupDetails)) }
                }
            }
        } ?: Traces.addBreadcrumb("readTripCollection: realm is not initialized yet")
        return null
    }

    /**
     * getOrOpenRealm may hand back the online or local realm. The listener is attached only when
     * getRealmInstance also has a synced instance, and then collects connection changes until its
     * job is cancelled.
     */
    suspend fun realmSyncConnectionListener() {
        val realm = getOrOpenRealm()
        if (getRealmInstance() != null) {
            Traces.addBreadcrumb("Realm Sync listener attached")
            realm?.apply {
                // Collects without end, so launchBackgroundJob runs this in its own coroutine.
                this.syncSession.connectionStateAsFlow().collect(SyncConnectionCollector(this))
            }
        } else {
            Traces.addBreadcrumb("Realm Sync listener not attached")
        }
    }

    /**
     * Because emit suspends on the download, each reconnect finishes pulling server changes before
     * the next state change is handled.
     */
    class SyncConnectionCollector(private val realm: Realm) : FlowCollector<ConnectionStateChange> {

        override suspend fun emit(change: ConnectionStateChange) {
            Traces.addBreadcrumb("Realm Sync connection ${change.newState.name}")
            if (change.newState == ConnectionState.CONNECTED) {
                realm.syncSession.downloadAllServerChanges()

                Traces.addBreadcrumb("Realm Sync connection-downloadAllServerChanges")
            }
        }
    }

    /**
     * Suspends for the life of the driver flow; with no realm it returns at once without calling
     * notification.
     */
    suspend fun subscribeDriverNotification(
        driverId: String, notification: (RealmList<Notification>?) -> Unit
    ) {
        val realm = getOrOpenRealm()
        val driver = realm?.query(Driver::class, "_id == $0", driverId)?.first()
        driver?.asFlow()?.collect(DriverNotificationCollector(notification))
    }

    class DriverNotificationCollector(private val onNotification: (RealmList<Notification>?) -> Unit) :
        FlowCollector<SingleQueryChange<Driver>> {
        override suspend fun emit(driver: SingleQueryChange<Driver>) {
            // Fires on the first emission and on updates that change the notification field.
            if (isFieldLoaded("notification", driver)) {
                // Detached copy of the managed driver object
                val copy = driver.obj?.copyFromRealm()
                onNotification(copy?.notification)
            }
        }
    }

    /**
     * Unlike getB2BAllocatedTask, this keeps every allocated scheduled trip with no
     * subscriptionId, for any client type and receiver. With no realm the receiver scope is
     * cancelled, which in observeTripsForDriver ends the returned Job.
     */
    suspend fun CoroutineScope.subscribeToScheduledAcceptedTrips(driverId: String, onTrips: (List<Trip>) -> Unit) {
        val realm = getOrOpenRealm()
        realm?.apply {
            val query =
                "tripBookingMode='SCHEDULED' && stage='DRIVER_ALLOCATED' && driverId == $0 && subscriptionId=null"
            this.query(Trip::class, query, driverId).asFlow().collect(ScheduledTripsCollector(onTrips, this))
        } ?: this.cancel()
    }

    class ScheduledTripsCollector(
        private val onTrips: (List<Trip>) -> Unit,
        val realm: Realm,
    ) : FlowCollector<ResultsChange<Trip>> {
        /**
         * Each change passes the whole current list as detached copies, each with totalFare
         * computed from its fare breakup. An empty result passes an empty list.
         */
        override suspend fun emit(trips: ResultsChange<Trip>) {
            onTrips(trips.list.map {
                realm.copyFromRealm(it).also { trip ->
                    trip.totalFare = AppUtil.findTotalFare(trip.fareBreakupDetails)
                }
            })
        }
    }

    /**
     * Passes a detached chat on the first emission and on updates that change messages. A deleted
     * or still-pending chat passes null, while updates to other fields pass nothing.
     */
    class ChatsCollector(private val onChat: (ChatsV2?) -> Unit) : FlowCollector<SingleQueryChange<ChatsV2>> {
        override suspend fun emit(change: SingleQueryChange<ChatsV2>) {
            when (change) {
                is UpdatedObject -> {
                    if (change.isFieldChanged("messages")) {
                        val chat = change.obj
                        onChat(chat.copyFromRealm())
                    }
                }
                is InitialObject -> {
                    val chat = change.obj
                    onChat(chat.copyFromRealm())
                }
                else -> onChat(null)
            }
        }
    }


    /**
     * Logs in with the stored JWT. A missing token throws inside runCatching, and since that is
     * neither an auth nor a connection error, the result is null.
     */
    private suspend fun userLogin(shouldRetry: Boolean = false): User? {
        val token: UserToken?

        val dataStore = AppDataStore(MainApplication.context)
        // The data store read happens on IO before the login call.
        token = withContext(Dispatchers.IO) { dataStore.getObject<UserToken>("Token") }

        val result = runCatching {
            realmApp?.login(Credentials.jwt(token!!.accessToken))
        }
        result.exceptionOrNull()?.let { e ->
            if (e is AuthException) return null
            if (e !is ConnectionException) return null
            Traces.addBreadcrumb("ConnectionException, Token length: ${token?.accessToken?.length}")
            // Retry the login once on a connection failure
            if (shouldRetry) return null
            // Example: the first call (shouldRetry false) hits a ConnectionException and calls
            // again with true; a second ConnectionException then returns null. This gives at most
            // two attempts.
            return userLogin(true)
        }
        // Null as well when realmApp has not been created.
        return result.getOrNull()
    }

    /**
     * Configuration for realmInstance. The empty initial subscription block (rerunOnOpen false)
     * adds no queries, and waitForInitialRemoteData makes Realm.open suspend until the first
     * server download ends. Sync errors are ignored here.
     */
    @SuppressLint("LongLogTag")
    private fun createSyncConfiguration(user: User): SyncConfiguration {
        val schema = realmSchemaClasses()
        return SyncConfiguration.Builder(user, schema)
            .initialSubscriptions(false) { }
            .schemaVersion(2)
            .waitForInitialRemoteData()
            .errorHandler { _, _ -> }
            .build()
    }

    /**
     * One schema set used by all three configurations. A schema class must be listed here to be
     * queried or written, and removing one breaks every config at once.
     */
    private fun realmSchemaClasses() = setOf(
        Driver::class,
        Trip::class,
        FareBreakupDetails::class,
        CustomerDetails::class,
        Chat::class,
        UserDetail::class,
        DriverDetail::class,
        Messages::class,
        ChatsV2::class,
        UserDetails::class,
        DriverDetails::class,
        ChatMessages::class,
        VehicleDetails::class,
        SourceDetails::class,
        DestinationDetails::class,
        DriverRating::class,
        ConsumerRating::class,
        ScheduledTripData::class,
        SpecialInstructions::class,
        ClientCustomerDetails::class,
        ClientSpocDetails::class,
        CustomerDetail::class,
        Checklist::class,
        Stops::class,
        PickupDetail::class,
        Summon::class,
        TripBroadcast::class,
        ChecklistTaskStatus::class,
        ChecklistStatus::class,
        ChecklistTask::class,
        TaskStatus::class,
        Notification::class,
        NotificationData::class
    )

    /**
     * Traces the names of the non-embedded tables in the opened schema, then sets Realm's log
     * level to TRACE for the whole process.
     */
    private fun configureRealm(realm: Realm?) {
        var isTripBroadcastTable = false

        fun setTripBroadcastTable(realmClass: RealmClass) {
            // Casts to the library's internal RealmClassImpl to read the table name; any other
            // RealmClass type throws here.
            realmClass as RealmClassImpl

            isTripBroadcastTable = realmClass.cinteropClass.name == "TripBroadcast"
        }

        fun logCreatedTables(realm: Realm?) {
            val t = mutableListOf<String>()
            // map is used only for its side effects; the list it builds is discarded.
            realm?.schema()?.classes?.map {
                if (!it.isEmbedded) {
                    setTripBroadcastTable(it)
                    it as RealmClassImpl

                    t.add(it.cinteropClass.name)
                }
            }
            Traces.addBreadcrumb("Tables created in JNI: $t")
        }

        logCreatedTables(realm)
        RealmLog.level = LogLevel.TRACE
    }

    /**
     * Runs the connection listener in `scope`, so close() ends it. Each successful login in
     * initRealmInstance starts one.
     */
    private fun launchBackgroundJob() {
        scope.launch {
            realmSyncConnectionListener()
        }
    }

    /**
     * Returns the child Job so the caller can stop this subscription without touching the others.
     */
    fun subscribeTripBroadcast(driverId: String, callback: (trip: List<Trip>?) -> Unit): Job {
        Traces.addBreadcrumb("Realm DB: Trip broadcast")
        return scope.launch {
            subscribeToTripsBroadcast(driverId, callback)
        }
    }

    fun subscribeTrip(tripId: String, callback: (trip: Trip?) -> Unit): Job {
        return scope.launch {
            tripSubscriber(tripId, callback)
        }
    }

    fun setChatOnlineStatus(chatId: String, isOnline: Boolean): Job {
        return scope.launch {
            updateChatStatus(chatId, isOnline)
        }
    }

    fun updateDriverLocation(driverId: String, location: Location): Job {
        return scope.launch {
            // Fully qualified so the package-level function is called, not this member of the same
            // name, which would recurse.
            app.realm.updateDriverLocation(driverId, location)
        }
    }

    fun refreshChat(chatId: String): Job {
        return scope.launch {
            // ChatLastReadWriter runs as one write transaction on the realm getOrOpenRealm
            // returns; with no realm nothing is written.
            getOrOpenRealm()?.let { it.write(ChatLastReadWriter(it, chatId)) }
        }
    }

    fun updateTripDriver(tripId: String, driverId: String): Job {
        return scope.launch {
            // acknowledgeTrip launches its own coroutine, so this Job completes almost at once.
            acknowledgeTrip(tripId, driverId)
        }
    }

    /**
     * Closes realmInstance, onlineRm and realmApp, cancels every job in `scope`, then resets the
     * fields. The next getRealmInstance sees a null instance and logs in again.
     */
    fun close() {
        try {
            // Started in this thread, so it runs before the scope is cancelled and the fields
            // are cleared below.
            scope.launch(start = CoroutineStart.UNDISPATCHED) {
                realmInstance?.close()
                onlineRm?.close()
                realmApp?.close()
            }

            // Ends every running job; a fresh scope serves the jobs launched after close.
            scope.coroutineContext.cancel()
        } catch (_: Exception) {
        } finally {
            // Always reset
            scope = CoroutineScope(Dispatchers.IO)
            // With this null, isOnline turns false, so the next getOrOpenRealm goes through
            // getRealmInstance. A closed onlineRm is replaced later through its isClosed() check.
            realmInstance = null
            realmApp = null
        }
    }

    /**
     * Copies through realmInstance only, so the result is null whenever no synced instance is
     * stored, whichever realm the change came from.
     */
    fun <T : TypedRealmObject> copyFromRealm(data: SingleQueryChange<T>?): T? {
        return realmInstance?.let {
            it.copyFromRealm(data?.obj as T)
        }
    }

    /**
     * currentTripSubscriber runs with this launched coroutine as its receiver, so its inner launch
     * is a child of the returned Job. The `as?` turns a pending change or a null into a null
     * callback.
     */
    @SuppressLint("LongLogTag")
    fun observeDriverTrips(driverId: String, callback: (trips: ObjectChange<Trip>?) -> Unit): Job {
        return scope.launch {
            currentTripSubscriber(driverId) { callback(it as? ObjectChange<Trip>) }
        }
    }

    /**
     * getB2BAllocatedTask launches inside this coroutine, so cancelling the returned Job stops its
     * flow.
     */
    fun observeDriverTrip(driverId: String, callback: (trips: Trip?) -> Unit): Job {
        return scope.launch {
            getB2BAllocatedTask(driverId, callback)
        }
    }

    /**
     * The whole check-or-login runs under the mutex, so concurrent callers wait and then share one
     * instance. A caller that finds realmInstance null runs the login while the others wait.
     */
    @SuppressLint("LongLogTag")
    suspend fun getRealmInstance(): Realm? {
        return mutex.withLock {
            // retry allows one more attempt after an AuthException. Example: the first attempt
            // fails on auth, the token is read again and a second attempt runs with retry false; a
            // second auth failure returns null.
            suspend fun initRealmInstance(retry: Boolean = true): Realm? {
                try {
                    Traces.addBreadcrumb("initRealmInstance")
                    // userLogin logs in through realmApp, so the App must be assigned before
                    // that call.
                    realmApp = App.create("YOUR_REALM_APP_ID")
                    val user = userLogin()
                    if (user != null) {
                        Traces.addBreadcrumb("Realm user logged-in")
                        // Open suspends until the initial remote data has downloaded, because of
                        // waitForInitialRemoteData.
                        val configuration = createSyncConfiguration(user)
                        realmInstance = Realm.open(configuration)
                        // Started only after realmInstance is set. The listener calls
                        // getRealmInstance from a separate coroutine, so it waits for this lock
                        // instead of nesting in it.
                        launchBackgroundJob()
                        Traces.stopTraces("MongoLogin", "MongoInit")
                        configureRealm(realmInstance)
                        return realmInstance
                    }
                    Traces.addBreadcrumb("Realm user logged-in failed, user null")
                    Traces.failSpan("MongoLogin")
                    Traces.failSpan("MongoInit")
                    return null
                } catch (e: AuthException) {
                    Traces.addBreadcrumb("Realm user logged-in failed, auth exception")
                    val refreshedToken = TokenManager.currentToken()
                    // Only the token's length is traced, never its value.
                    Traces.addBreadcrumb("Re create instance after refresh token. Is token updated: ${refreshedToken?.length}")
                    if (!retry) return null
                    return initRealmInstance(false)
                } catch (e: Exception) {
                    Traces.failSpan("MongoLogin")
                    Traces.failSpan("MongoInit")
                    Log.d("com.example.driverapp", e.message.toString())
                    Traces.addBreadcrumb(e.message.toString())
                    return null
                }
            }

            try {
                Traces.addBreadcrumb("Realm connectionState is: ${realmInstance?.syncSession?.connectionState}")
                Traces.addBreadcrumb("Realm session state: ${realmInstance?.syncSession?.state}")
                // A closed instance is cleared first, so a failed login leaves realmInstance null
                // rather than closed.
                if (realmInstance == null || realmInstance?.isClosed() == true) {
                    realmInstance = null
                    Traces.startTraces("MongoLogin", "MongoInit")
                    Traces.addBreadcrumb("Trigger realm Login, realmInstance is closed- ${realmInstance?.isClosed()}")
                    return@withLock initRealmInstance()
                }
                // Returns right after resume without waiting, so the session may still be
                // connecting when the caller gets it.
                if (realmInstance?.syncSession?.connectionState == ConnectionState.DISCONNECTED) {
                    realmInstance?.syncSession?.resume()
                    Traces.addBreadcrumb("Realm connectionState after resume when disconnected: ${realmInstance?.syncSession?.state}")
                    return@withLock realmInstance
                }
                // Resumes any session that is neither ACTIVE nor DYING, then returns the instance
                // whatever state the resume reaches.
                if (realmInstance?.syncSession?.state != SyncSession.State.ACTIVE &&
                    realmInstance?.syncSession?.state != SyncSession.State.DYING
                ) {
                    realmInstance?.syncSession?.resume()
                    Traces.addBreadcrumb("Realm state after resume: ${realmInstance?.syncSession?.state}")
                }
                realmInstance
            } catch (e: Exception) {
                Traces.addBreadcrumb("getRealmInstance:- ${e.message}")
                // Any failure while checking or resuming the session gives null rather than the
                // stored instance.
                null
            }
        }
    }

    /**
     * True for InitialObject, the field-change test for UpdatedObject, and false for a deleted
     * object, a pending object or null. Example: an update that changes only driverStatus gives
     * false for "tripId" and true for "driverStatus".
     */
    fun <T : BaseRealmObject> isFieldLoaded(field: String, data: SingleQueryChange<T>?): Boolean {
        return if (data is InitialObject<T>) {
            true
        } else if (data is UpdatedObject<T>) {
            data.isFieldChanged(field)
        } else {
            false
        }
    }

    /**
     * pushMessageToChat launches on its own scope, so the returned Job does not track the write,
     * and the callback runs from that other scope.
     */
    fun sendChatMessage(chatId: String, message: ChatMessages, tripStage: String?, callback: (chat: ChatsV2?) -> Unit): Job {
        return scope.launch {
            pushMessageToChat(chatId, message, tripStage, callback)
        }
    }

    @SuppressLint("LongLogTag")
    fun observeDriver(driverId: String, callback: (driver: ObjectChange<Driver>?) -> Unit): Job {
        // queryDriver launches inside this coroutine, so cancelling the returned Job stops the
        // driver flow.
        return scope.launch {
            // A pending query (no such driver yet) is passed on as null
            queryDriver(driverId) { callback(it as? ObjectChange<Driver>) }
        }
    }

    @SuppressLint("LongLogTag")
    fun subscribeDriverDetails(driverId: String, callback: (driver: Driver?) -> Unit): Job {
        // queryNewTrip suspends for as long as the driver flow runs, so this Job stays active
        // until it is cancelled.
        return scope.launch {
            queryNewTrip(driverId, callback)
        }
    }

    fun observeTrip(tripId: String, callback: (trip: Trip?) -> Unit) {
        // A one-off read whose Job is not returned, so the caller cannot cancel it except through
        // close().
        scope.launch {
            readTripCollection(tripId, callback)
        }
    }

    fun observeNotifications(driverId: String, callback: (notifications: RealmList<Notification>?) -> Unit): Job {
        // Suspends for the life of the driver flow; cancelling the Job stops the notifications.
        return scope.launch {
            subscribeDriverNotification(driverId, callback)
        }
    }

    fun observeTripsForDriver(driverId: String, callback: (trips: List<Trip>?) -> Unit): Job {
        return scope.launch {
            // If no realm opens, the inner call cancels this job's own scope, so the Job ends
            // cancelled.
            subscribeToScheduledAcceptedTrips(driverId, callback)
        }
    }

    fun observeChatRoom(chatRoomId: String, callback: (chat: ChatsV2?) -> Unit): Job {
        // Runs in `scope`, so close() ends this chat subscription along with the other observers.
        return scope.launch {
            subscribeToTripChat(chatRoomId, callback)
        }
    }
}
