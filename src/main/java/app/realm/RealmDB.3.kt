package app.realm

import android.annotation.SuppressLint
import android.location.Location
import android.util.Log

import com.fennofen.autopilot.driver.partner.rider.MainApplication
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

import io.realm.kotlin.Realm
import io.realm.kotlin.internal.schema.RealmClassImpl
import io.realm.kotlin.log.LogLevel
import io.realm.kotlin.log.RealmLog
import io.realm.kotlin.mongodb.App
import io.realm.kotlin.mongodb.Credentials
import io.realm.kotlin.mongodb.User
import io.realm.kotlin.mongodb.exceptions.AuthException
import io.realm.kotlin.mongodb.exceptions.ConnectionException
import io.realm.kotlin.mongodb.sync.ConnectionState
import io.realm.kotlin.mongodb.sync.SyncConfiguration
import io.realm.kotlin.mongodb.sync.SyncSession
import io.realm.kotlin.mongodb.syncSession
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.ObjectChange
import io.realm.kotlin.notifications.UpdatedObject
import io.realm.kotlin.schema.RealmClass
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.TypedRealmObject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import datastore.AppDataStore
import app.log.Traces
import token.TokenManager

/**
 * Process-wide holder of the single synced Realm and its App; every job launched here runs on the
 * shared IO scope below.
 */
@Suppress("unused", "ClassName")
object RealmDB {
    private var realmInstance: Realm? = null
    private var syncConfig: App? = null
    private var scope = CoroutineScope(Dispatchers.IO)
    private val mutex = Mutex()

    /**
     * Returns null on any failure. A ConnectionException is retried exactly once; a missing token
     * makes token!! throw inside runCatching, which also ends in null.
     */
    private suspend fun userLogin(shouldRetry: Boolean = false): User? {
        val token: UserToken?

        val dataStore = AppDataStore(MainApplication.context)
        token = withContext(Dispatchers.IO) { dataStore.getObject("Token", UserToken::class.java) }

        val result = runCatching {
            syncConfig?.login(Credentials.jwt(token!!.accessToken))
        }
        result.exceptionOrNull()?.let { e ->
            if (e is wn.j_2) return null
            if (e !is ConnectionException) return null
            // Only the token length is logged, never the token itself.
            Traces.instance.addBreadcrumb2("ConnectionException, Token length: ${token?.accessToken?.length}")
            // Retry the login once on a connection failure
            if (shouldRetry) return null
            return userLogin(true)
        }
        // Null as well when syncConfig has not been created.
        return result.getOrNull()
    }

    @SuppressLint("LongLogTag")
    private fun createSyncConfiguration(user: User): SyncConfiguration {
        val schema = realmSchemaClasses()
        // The empty initial-subscriptions block with rerunOnOpen=false adds no subscriptions at
        // open. Sync errors passed to the error handler are dropped here.
        return SyncConfiguration.Builder(user, schema)
            .initialSubscriptions(false) { }
            .schemaVersion(2)
            .waitForInitialRemoteData()
            .errorHandler { _, _ -> }
            .build()
    }

    /**
     * Every class the Realm may hold, embedded ones included, must be listed; a schema class left
     * out of this set is not part of the opened Realm.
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

    private fun configureRealm(realm: Realm?) {
        var isTripBroadcastTable = false

        fun setTripBroadcastTable(realmClass: RealmClass) {
            // The cast reaches the internal cinterop name and throws ClassCastException for any
            // other RealmClass implementation.
            realmClass as RealmClassImpl

            isTripBroadcastTable = realmClass.cinteropClass.name == "TripBroadcast"
        }

        fun logCreatedTables(realm: Realm?) {
            val t = mutableListOf<String>()
            // map is used only for its side effects; embedded classes are skipped because they are
            // not standalone tables.
            realm?.schema()?.classes?.map {
                if (!it.isEmbedded) {
                    setTripBroadcastTable(it)
                    it as RealmClassImpl

                    t.add(it.cinteropClass.name)
                }
            }
            Traces.instance.addBreadcrumb2("Tables created in JNI: $t")
        }

        logCreatedTables(realm)
        // Set after the Realm is open, so TRACE logging covers only later operations.
        RealmLog.level = LogLevel.TRACE
    }

    private fun launchBackgroundJob() {
        scope.launch {
        }
    }

    fun subscribeTripBroadcast(driverId: String, listener: (trip: List<Trip>) -> Unit): Job {
        Traces.instance.addBreadcrumb2("Realm DB: Trip broadcast")
        return scope.launch {
        }
    }

    fun subscribeTrip(tripId: String, listener: (trip: Trip) -> Unit): Job {
        return scope.launch {
        }
    }

    fun setChatOnlineStatus(chatId: String, isOnline: Boolean): Job {
        return scope.launch {
        }
    }

    fun updateDriverLocation(driverId: String, location: Location): Job {
        return scope.launch {
        }
    }

    fun refreshChat(chatId: String): Job {
        return scope.launch {
        }
    }

    fun updateTripDriver(tripId: String, driverId: String): Job {
        return scope.launch {
        }
    }

    fun close() {
        try {
            scope.launch {
            }

            // The scope is not recreated, so every function here that launches after close gets a
            // job that never runs.
            scope.coroutineContext.cancel()
        } catch (_: Exception) {
        } finally {
            // Always reset
            realmInstance = null
            // Clearing both makes the next getRealmInstance log in and open from scratch.
            syncConfig = null
        }
    }

    fun <T : TypedRealmObject> copyFromRealm(data: ObjectChange<T>?): T? {
        // Null while no Realm is open; otherwise the object is copied out as an unmanaged copy.
        return realmInstance?.let {
            it.copyFromRealm(data?.obj as T)
        }
    }

    @SuppressLint("LongLogTag")
    fun observeDriverTrips(driverId: String, listener: (trips: ObjectChange<Trip>) -> Unit): Job {
        return scope.launch {
        }
    }

    fun observeDriverTrip(driverId: String, listener: (trips: Trip) -> Unit): Job {
        return scope.launch {
        }
    }

    @SuppressLint("LongLogTag")
    suspend fun getRealmInstance(): Realm? {
        // The mutex makes the state checks and any reopen happen one caller at a time, so two
        // callers cannot each open a Realm. Mutex is not reentrant, so the auth retry calls the
        // local initRealmInstance directly instead of getRealmInstance.
        return mutex.withLock {
            suspend fun initRealmInstance(retry: Boolean = true): Realm? {
                try {
                    Traces.instance.addBreadcrumb2("initRealmInstance")
                    // userLogin logs in through syncConfig, so the App must be assigned before
                    // that call.
                    syncConfig = App.create("YOUR_REALM_APP_ID")
                    val user = userLogin()
                    if (user != null) {
                        Traces.instance.addBreadcrumb2("Realm user logged-in")
                        val configuration = createSyncConfiguration(user)
                        // With waitForInitialRemoteData this suspends until the first server
                        // download finishes.
                        realmInstance = Realm.open(configuration)
                        launchBackgroundJob()
                        Traces.instance.stopTraces("MongoLogin", "MongoInit")
                        // Must follow Realm.open, since it reads the schema of the opened
                        // instance.
                        configureRealm(realmInstance)
                        return realmInstance
                    }
                    Traces.instance.addBreadcrumb2("Realm user logged-in failed, user null")
                    Traces.instance.cancelTrace("MongoLogin")
                    Traces.instance.cancelTrace("MongoInit")
                    return null
                } catch (e: AuthException) {
                    Traces.instance.addBreadcrumb2("Realm user logged-in failed, auth exception")
                    val refreshedToken = TokenManager.currentToken()
                    Traces.instance.addBreadcrumb2("Re create instance after refresh token. Is token updated: ${refreshedToken?.length}")
                    if (!retry) return null
                    return initRealmInstance(false)
                } catch (e: Exception) {
                    Traces.instance.cancelTrace("MongoLogin")
                    Traces.instance.cancelTrace("MongoInit")
                    Log.d("com.example.driverapp", e.message.toString())
                    Traces.instance.addBreadcrumb2(e.message.toString())
                    return null
                }
            }

            try {
                Traces.instance.addBreadcrumb2("Realm connectionState is: ${realmInstance?.syncSession?.connectionState}")
                Traces.instance.addBreadcrumb2("Realm session state: ${realmInstance?.syncSession?.state}")
                // A closed instance is treated like a missing one and rebuilt from a fresh login;
                // realmInstance is only set again when Realm.open succeeds, so a failed init
                // leaves it null.
                if (realmInstance == null || realmInstance?.isClosed() == true) {
                    realmInstance = null
                    Traces.instance.startTraces("MongoLogin", "MongoInit")
                    Traces.instance.addBreadcrumb2("Trigger realm Login, realmInstance is closed- ${realmInstance?.isClosed()}")
                    return@withLock initRealmInstance()
                }
                // Resume only asks the session to reconnect; the instance is returned at once,
                // possibly before the connection is back.
                if (realmInstance?.syncSession?.connectionState == ConnectionState.DISCONNECTED) {
                    realmInstance?.syncSession?.resume()
                    Traces.instance.addBreadcrumb2("Realm connectionState after resume when disconnected: ${realmInstance?.syncSession?.state}")
                    return@withLock realmInstance
                }
                // Every state other than ACTIVE or DYING is resumed; a dying session is left
                // alone.
                if (realmInstance?.syncSession?.state != SyncSession.State.ACTIVE &&
                    realmInstance?.syncSession?.state != SyncSession.State.DYING
                ) {
                    realmInstance?.syncSession?.resume()
                    Traces.instance.addBreadcrumb2("Realm state after resume: ${realmInstance?.syncSession?.state}")
                }
                realmInstance
            } catch (e: Exception) {
                Traces.instance.addBreadcrumb2("getRealmInstance:- ${e.message}")
                null
            }
        }
    }

    /**
     * An initial emission counts every field as loaded; an update counts only the named field if
     * it changed; deletions, other changes and null count as not loaded.
     */
    fun <T : BaseRealmObject> isFieldLoaded(field: String, data: ObjectChange<T>?): Boolean {
        return if (data is InitialObject<T>) {
            true
        } else if (data is UpdatedObject<T>) {
            data.isFieldChanged(field)
        } else {
            false
        }
    }

    fun sendChatMessage(chatId: String, message: ChatMessages, tripStage: String?, listener: (chat: ChatsV2) -> Unit): Job {
        return scope.launch {
        }
    }

    @SuppressLint("LongLogTag")
    fun observeDriver(driverId: String, listener: (driver: ObjectChange<Driver>) -> Unit): Job {
        return scope.launch {
        }
    }

    @SuppressLint("LongLogTag")
    fun subscribeDriverDetails(driverId: String, listener: (driver: Driver) -> Unit): Job {
        return scope.launch {
        }
    }

    fun observeTrip(tripId: String, listener: (trip: Trip) -> Unit) {
        scope.launch {
        }
    }

    fun observeNotifications(driverId: String, listener: (notifications: do_.f_2<Notification>) -> Unit): Job {
        return scope.launch {
        }
    }

    fun observeTripsForDriver(driverId: String, listener: (trips: List<Trip>) -> Unit): Job {
        return scope.launch {
        }
    }

    fun observeChatRoom(chatRoomId: String, listener: (chat: ChatsV2) -> Unit): Job {
        return scope.launch {
        }
    }
}
