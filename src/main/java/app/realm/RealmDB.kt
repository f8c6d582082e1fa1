package app.realm

import android.util.Log

import app.log.Traces

import com.fennofen.autopilot.driver.partner.rider.BuildConfig
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatMessages
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.ChatsV2
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Driver
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.Trip
import com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema.TripBroadcast

import io.realm.kotlin.Configuration
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.mongodb.User
import io.realm.kotlin.mongodb.subscriptions
import io.realm.kotlin.mongodb.sync.SubscriptionSet
import io.realm.kotlin.mongodb.sync.SubscriptionSetState
import io.realm.kotlin.mongodb.sync.SyncConfiguration
import io.realm.kotlin.notifications.SingleQueryChange

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RealmDB {

    /***************************************************************************
     * Close all the active connections manually
     */
    fun closeDBConnection(){
        // Runs asynchronously, so this returns before anything is closed. The Realm is closed
        // before its user is removed and the app is closed.
        CoroutineScope(Dispatchers.IO).launch {
            openRm?.close()
            app?.currentUser?.remove()
            app?.close()
        }
    }


    /***************************************************************************
     * Open a realm connection while online, otherwise reuse the stored one
     */
    suspend fun getOrOpenRealm(): Realm? {

        try {

            val config = getRealmConfig()

            // Open a fresh instance while online
            if (isOnline && config != null) {
                // Each online call opens and returns a new instance that is not stored in openRm,
                // so closeDBConnection does not close it.
                val rm = Realm.open(config)
                checkFullSyncStatus(rm.subscriptions)
                return rm
            }
            Log.d(BuildConfig.APPLICATION_ID, "Taking internet hits")

            // Reuse the stored instance, opening it once if needed
            return openRm ?: run {
                // On the offline path a null config makes this throw; the catch below logs it and
                // the method returns null.
                openRm = Realm.open(getRealmConfig()!!)
                return openRm
            }


        }catch (e: Exception){
            Log.d(TAG, "Error while initialising ${e.message}")
            Traces.instance.record(e)
        }
        return null
    }

    /***************************************************************************
     * check sync status
     */
    private fun checkFullSyncStatus(rm: SubscriptionSet<Realm>){

        // This only logs the state and never waits for the subscriptions to reach COMPLETE.
        if(rm.state == SubscriptionSetState.COMPLETE) {
            Log.d(BuildConfig.APPLICATION_ID, rm.state.toString())
        }
    }

    /***************************************************************************
     * Initialise sync config with the initial subscriptions
     */
    private suspend fun getSyncConfig(user: User? = MongoDBManager.instance.user): SyncConfiguration? {

        try {
            Traces.instance.log("Getting sync configuration Pre")

            // A missing user yields a null sync config, which makes getRealmConfig fall back to
            // the local configuration.
            if (user == null) return null

            val syncConfig = SyncConfiguration.Builder(
                user, BSON_APP_REALM_SCHEMA
            ).initialSubscriptions(rerunOnOpen = true) {                    // Trigger backfill everytime realm is initialised
                // Subscribe to every document of each synced collection
                add(it.query<Driver>("TRUEPREDICATE"))
                add(it.query<Trip>("TRUEPREDICATE"))
                add(it.query<ChatsV2>("TRUEPREDICATE"))
                add(it.query<TripBroadcast>("TRUEPREDICATE"))
            }
            .name("tempRealm.realm")
            .errorHandler { _, error ->
                Traces.instance.addBreadcrumb2("Sync Error : ${error.message}")
                Log.d(BuildConfig.APPLICATION_ID, error.toString())
            }
            .build()

            Traces.instance.log("Getting sync configuration Post")
            return syncConfig

        }catch (e: Exception){
            Log.d(BuildConfig.APPLICATION_ID, "Err getting sync config $e")
            RealmManager.captureException(e)

            return null
        }
    }

    private suspend fun getRealmConfig(user: User? = MongoDBManager.instance.user): Configuration? {

        try {
            Traces.instance.log("Getting realm configuration Pre")

            val config = RealmConfiguration.Builder(BSON_APP_REALM_SCHEMA)
            config.name("tempRealm.realm")
            val syncConfig = getSyncConfig()

            Traces.instance.log("Getting realm configuration Post")
            // Prefer the synced configuration, fall back to a local one
            return syncConfig ?: config.build()


        }catch (e: Exception){
            Log.d(BuildConfig.APPLICATION_ID, "Err getting realm config $e")
            RealmManager.captureException(e)

            return null
        }

    }

    /***************************************************************************
     * Query driver partner
     */
    fun queryDriver(driverId: String, onDriver: (SingleQueryChange<Driver>?) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {

            val rm = getOrOpenRealm()

            rm?.let {
                    // $0 is bound to driverId. The flow also emits changes such as deletion of the
                    // matched object.
                    rm.query<Driver>("_id == \$0", driverId)
                    .first().asFlow().collect { onDriver(it) }
            } ?: kotlin.run {
                onDriver(null)
            }
        }
    }

    /**
     * query trip
     */
    fun currentTripSubscriber(driverId: String, onChange: (SingleQueryChange<Trip>?) -> Unit){
        CoroutineScope(Dispatchers.IO).launch {
            val rm = getOrOpenRealm()
            val driver = rm?.let {
                val res =  rm.query<Driver>("_id=\$0", driverId)
                res.find()
            }

            rm?.let {
                // If the driver is not found, onChange is never called. The tripId is read once,
                // so later changes to it are not followed.
                if( driver != null && driver.isNotEmpty()){
                    rm.query<Trip>("_id == \$0", driver.first().tripId)
                        .first()
                        .asFlow()
                        .collect { onChange(it) }
                }
            }
        }
    }

    /**
     * query B2B allocated trip
     */
    fun getB2BAllocatedTask(driverId: String, onTrip: (Trip?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {

            val rm = getOrOpenRealm()

            rm?.let {factory ->

                val query = "tripBookingMode=\'SCHEDULED\'"+ " && stage=\'DRIVER_ALLOCATED\'"+" && driverId=\$0 && (clientType=\'B2B\' || clientType=\'C2B\')" +
                    " && receivedBy != \$0"

                // The flow emits on every change and never completes, so this coroutine keeps
                // running while the Realm is open.
                factory.query<Trip>(query, driverId).asFlow().collect { value ->
                    val trip = if (value.list.isEmpty()) null else rm.copyFromRealm(value.list.first())
                    onTrip(trip)
                }

            } ?: kotlin.run {

                onTrip(null)

            }
        }
    }

    /**
     * Mark the trip as received by the given user
     */
    fun acknowledgeTrip(tripId: String, receivedBy: String){
        CoroutineScope(Dispatchers.IO).launch {

            getOrOpenRealm()?.let { rm ->
                rm.write {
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
        CoroutineScope(Dispatchers.IO).launch {

            val rm = getOrOpenRealm()
            rm?.let {
                rm.write {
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
                        onChat(chat)
                    } ?: kotlin.run {
                        onChat(null)
                    }
                }

            }
        }

    }
}
