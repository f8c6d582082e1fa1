// Stand-in for Atlas Device Sync's App and its sign-in service (io.realm.kotlin.mongodb): the
// sync library is not served and its server is gone. An App signs a user in with any non-empty
// JWT; a synced realm of the App works on that App's SyncServer data.
package io.realm.kotlin.mongodb

import io.realm.kotlin.Realm
import io.realm.kotlin.internal.ClassMeta
import io.realm.kotlin.internal.Database
import io.realm.kotlin.internal.RealmImpl
import io.realm.kotlin.internal.Row
import io.realm.kotlin.internal.StoreLock
import io.realm.kotlin.internal.detach
import io.realm.kotlin.internal.localDatabases
import io.realm.kotlin.internal.toStore
import io.realm.kotlin.mongodb.exceptions.AuthException
import io.realm.kotlin.mongodb.sync.SubscriptionSet
import io.realm.kotlin.mongodb.sync.SyncSession
import io.realm.kotlin.types.RealmObject
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

class App private constructor(val appId: String) {
    @Volatile
    var currentUser: User? = null
        internal set

    internal val server get() = SyncServer.of(appId)

    /** An empty token is refused, as the App's JWT provider would refuse it. */
    suspend fun login(credentials: Credentials): User {
        if (credentials.jwt.isEmpty()) throw AuthException("[Service][InvalidToken(401)] invalid JWT")
        // Every non-empty token gives a new User at once, with no server call, whatever the token
        // holds. The real App sends the JWT to its server, which checks it and resolves it to a
        // server-side user.
        return User(this).also { currentUser = it }
    }

    /** Nothing is held open here; users stay signed in, as with the real App. */
    fun close() {}

    companion object {
        fun create(appId: String) = App(appId)
    }
}

class Credentials private constructor(internal val jwt: String) {
    companion object {
        fun jwt(jwtToken: String) = Credentials(jwtToken)
    }
}

class User internal constructor(val app: App) {
    @Volatile
    var loggedIn = true
        private set

    /** Signs the user out and forgets it. */
    suspend fun remove(): User {
        loggedIn = false
        if (app.currentUser === this) app.currentUser = null
        return this
    }
}

val Realm.syncSession: SyncSession
    get() = (this as RealmImpl).session ?: throw IllegalStateException("This realm is not synchronized")

val Realm.subscriptions: SubscriptionSet<Realm>
    get() = (this as RealmImpl).subscriptionSet ?: throw IllegalStateException("This realm is not synchronized")

/**
 * The Atlas side of an App, for tests: what is put here is what the App's synced realms hold, and
 * they see each change at once; what they write lands here.
 */
class SyncServer private constructor() {
    internal val db = Database()

    /** Inserts each object, or replaces the stored one with the same primary key. */
    fun put(vararg objects: RealmObject) {
        StoreLock.withLock { objects.forEach { db.upsert(toStore(it) as Row) } }
        db.changed()
    }

    fun delete(type: KClass<out RealmObject>, primaryKey: Any?) {
        StoreLock.withLock { db.find(ClassMeta.of(type.java), primaryKey)?.let(db::delete) }
        db.changed()
    }

    /** A detached copy of the stored object with that primary key, or null. */
    @Suppress("UNCHECKED_CAST")
    fun <T : RealmObject> find(type: KClass<T>, primaryKey: Any?): T? =
        StoreLock.withLock { db.find(ClassMeta.of(type.java), primaryKey)?.let { detach(it) as T } }

    companion object {
        private val servers = ConcurrentHashMap<String, SyncServer>()

        fun of(appId: String): SyncServer = servers.getOrPut(appId) { SyncServer() }

        /** Empties every App's server data and every local realm, as between tests. */
        fun reset() = (servers.values.map { it.db } + localDatabases.values).forEach { it.clear() }
    }
}
