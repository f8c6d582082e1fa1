// Stand-in for Atlas Device Sync's synced realms (io.realm.kotlin.mongodb.sync). There is no
// network: a synced realm works on its App's SyncServer data, so its session is connected while
// the realm is open, every download is already complete and every subscription is complete.
package io.realm.kotlin.mongodb.sync

import io.realm.kotlin.Configuration
import io.realm.kotlin.Realm
import io.realm.kotlin.mongodb.User
import io.realm.kotlin.mongodb.exceptions.SyncException
import io.realm.kotlin.query.RealmQuery
import io.realm.kotlin.types.BaseRealmObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlin.reflect.KClass
import kotlin.time.Duration

class SyncConfiguration private constructor(
    override val name: String,
    override val schema: Set<KClass<out BaseRealmObject>>,
    val user: User,
    internal val initialSubscriptions: (MutableSubscriptionSet.(Realm) -> Unit)?
) : Configuration {

    /** Schema version, waiting for remote data and the error handler change nothing here. */
    @Suppress("UNUSED_PARAMETER")
    class Builder(private val user: User, private val schema: Set<KClass<out BaseRealmObject>>) {
        private var name = "default.realm"
        private var initialSubscriptions: (MutableSubscriptionSet.(Realm) -> Unit)? = null

        fun name(name: String) = apply { this.name = name }

        fun schemaVersion(version: Long) = this

        fun waitForInitialRemoteData(timeout: Duration = Duration.INFINITE) = this

        fun errorHandler(errorHandler: SyncSession.ErrorHandler) = this

        /**
         * rerunOnOpen is ignored here. In the real library, true makes the block run on every open
         * of the realm rather than only when its file is first created.
         */
        fun initialSubscriptions(rerunOnOpen: Boolean = false, block: MutableSubscriptionSet.(realm: Realm) -> Unit) =
            apply { initialSubscriptions = block }

        fun build() = SyncConfiguration(name, schema, user, initialSubscriptions)
    }
}

enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

class ConnectionStateChange(val oldState: ConnectionState, val newState: ConnectionState)

class SyncSession internal constructor() {
    enum class State { INACTIVE, WAITING_FOR_ACCESS_TOKEN, ACTIVE, PAUSED, DYING }

    fun interface ErrorHandler {
        fun onError(session: SyncSession, error: SyncException)
    }

    @Volatile
    var state = State.ACTIVE
        private set

    @Volatile
    var connectionState = ConnectionState.CONNECTED
        private set

    private val changes = MutableSharedFlow<ConnectionStateChange>(extraBufferCapacity = 16)
    @Volatile
    private var stopped = false

    /** Reconnects, unless the realm has been closed. */
    fun resume() {
        if (!stopped) move(State.ACTIVE, ConnectionState.CONNECTED)
    }

    /** True while connected: the server's data is what the realm reads. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun downloadAllServerChanges(timeout: Duration = Duration.INFINITE): Boolean =
        connectionState == ConnectionState.CONNECTED

    /** Each later change of connectionState. */
    fun connectionStateAsFlow(): Flow<ConnectionStateChange> = changes

    internal fun stop() {
        stopped = true
        move(State.INACTIVE, ConnectionState.DISCONNECTED)
    }

    private fun move(state: State, connectionState: ConnectionState) {
        val old = this.connectionState
        this.state = state
        this.connectionState = connectionState
        if (old != connectionState) changes.tryEmit(ConnectionStateChange(old, connectionState))
    }
}

enum class SubscriptionSetState { UNCOMMITTED, PENDING, BOOTSTRAPPING, COMPLETE, ERROR, SUPERSEDED, AWAITING_MARK }

class SubscriptionSet<T> internal constructor() {
    val state = SubscriptionSetState.COMPLETE
}

class MutableSubscriptionSet internal constructor() {
    /** The server here gives a synced realm all of its App's data, so a subscription adds nothing. */
    @Suppress("UNUSED_PARAMETER")
    fun add(query: RealmQuery<*>, name: String? = null, updateExisting: Boolean = false) {}
}
