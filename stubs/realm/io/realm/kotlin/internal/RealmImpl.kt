// Stand-in for Realm Kotlin's realm, queries and query language. A synced realm works on its
// App's server data (mongodb.SyncServer), so what the server holds is what it sees at once; a
// local realm on the database of its name.
package io.realm.kotlin.internal

import io.realm.kotlin.Configuration
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.TypedRealm
import io.realm.kotlin.internal.schema.RealmClassImpl
import io.realm.kotlin.mongodb.sync.MutableSubscriptionSet
import io.realm.kotlin.mongodb.sync.SubscriptionSet
import io.realm.kotlin.mongodb.sync.SyncConfiguration
import io.realm.kotlin.mongodb.sync.SyncSession
import io.realm.kotlin.notifications.DeletedObject
import io.realm.kotlin.notifications.InitialObject
import io.realm.kotlin.notifications.InitialResults
import io.realm.kotlin.notifications.PendingObject
import io.realm.kotlin.notifications.ResultsChange
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.notifications.UpdatedObject
import io.realm.kotlin.notifications.UpdatedResults
import io.realm.kotlin.query.RealmQuery
import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.query.RealmSingleQuery
import io.realm.kotlin.schema.RealmSchema
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.TypedRealmObject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.takeWhile
import kotlin.concurrent.withLock
import kotlin.reflect.KClass

internal class RealmImpl(private val configuration: Configuration) : Realm {
    val db: Database =
        if (configuration is SyncConfiguration) {
            check(configuration.user.loggedIn) { "The user is not logged in" }
            configuration.user.app.server.db
        } else {
            // A local realm's rows live only in process memory, keyed by the configuration name.
            // Realm Kotlin stores a local realm in a file on disk.
            localDatabases.getOrPut(configuration.name) { Database() }
        }
    val session = if (configuration is SyncConfiguration) SyncSession() else null
    val subscriptionSet = (configuration as? SyncConfiguration)?.let { SubscriptionSet<Realm>() }

    @Volatile
    private var closed = false

    /**
     * This block runs on every open, with a subscription set that is then dropped, so
     * subscriptions change nothing this realm sees. Realm Kotlin runs the block only on first open
     * unless told to rerun it, and syncs just the data its subscriptions select.
     */
    init {
        (configuration as? SyncConfiguration)?.initialSubscriptions?.invoke(MutableSubscriptionSet(), this)
    }

    /** Versions of the database while this realm is open. */
    fun versions(): Flow<Long> = db.version.takeWhile { !closed }

    override fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T> =
        ClassMeta.of(clazz.java).let { QueryImpl(this, null, it, QueryParser(query, args, it).parse()) }

    /**
     * The depth is ignored here and the whole object graph is copied, whereas Realm Kotlin stops
     * copying linked objects at the given depth.
     */
    override fun <T : TypedRealmObject> copyFromRealm(obj: T, depth: UInt): T = copyOf(obj)

    override fun schema() = RealmSchema(configuration.schema.map { RealmClassImpl(ClassMeta.of(it.java).classInfo) })

    override suspend fun <R> write(block: MutableRealm.() -> R): R {
        check(!closed) { "Realm has been closed" }
        val txn = Txn()
        try {
            // The block runs on the caller's thread while holding the global lock, and values it
            // wrote to rows before throwing stay stored. Realm Kotlin runs writes on its own
            // dispatcher and cancels the transaction when the block throws.
            return StoreLock.withLock { MutableRealmImpl(this, txn).block().also { txn.flush() } }
        } finally {
            txn.active = false
            db.changed()
        }
    }

    override fun close() {
        closed = true
        session?.stop()
        db.changed()
    }

    override fun isClosed() = closed
}

private class MutableRealmImpl(private val realm: RealmImpl, private val txn: Txn) : MutableRealm, TypedRealm by realm {
    override fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String, vararg args: Any?): RealmQuery<T> =
        ClassMeta.of(clazz.java).let { QueryImpl(realm, txn, it, QueryParser(query, args, it).parse()) }

    @Suppress("UNCHECKED_CAST")
    override fun <T : BaseRealmObject> findLatest(obj: T): T? {
        val ref = refOf(obj) ?: throw IllegalArgumentException("Only managed objects can be found in a realm")
        return StoreLock.withLock { if (ref.row.deleted) null else managed(ref.row, realm, txn) as T }
    }
}

@Suppress("UNCHECKED_CAST")
private class QueryImpl<T : BaseRealmObject>(
    val realm: RealmImpl,
    private val txn: Txn?,
    private val meta: ClassMeta,
    private val filter: (Row) -> Boolean
) : RealmQuery<T> {

    fun rows() = realm.db.rows(meta).filter(filter)

    fun objects(rows: List<Row>) = ResultsImpl(rows.map { managed(it, realm, txn) as T })

    override fun find(): RealmResults<T> = StoreLock.withLock { objects(rows()) }

    override fun first(): RealmSingleQuery<T> = SingleQueryImpl(this)

    override fun asFlow(): Flow<ResultsChange<T>> = flow {
        var last: Any? = null
        realm.versions().collect {
            val change = StoreLock.withLock {
                val rows = rows()
                snapshot(rows).takeIf { it != last }?.let { now ->
                    val list = objects(rows)
                    (if (last == null) InitialResults(list) else UpdatedResults(list)).also { last = now }
                }
            }
            if (change != null) emit(change)
        }
    }
}

private class SingleQueryImpl<T : BaseRealmObject>(private val query: QueryImpl<T>) : RealmSingleQuery<T> {

    @Suppress("UNCHECKED_CAST")
    override fun asFlow(): Flow<SingleQueryChange<T>> = flow {
        var row: Row? = null
        var last: Map<*, *> = emptyMap<String, Any?>()
        var started = false
        query.realm.versions().collect {
            val change: SingleQueryChange<T>? = StoreLock.withLock {
                val current = row
                when {
                    current?.deleted == true -> DeletedObject<T>().also { row = null }
                    current != null -> (snapshot(current) as Map<*, *>).takeIf { it != last }?.let { now ->
                        val changed = now.keys.filter { now[it] != last[it] }.map { it as String }
                        last = now
                        UpdatedObject(managed(current, query.realm, null) as T, changed.toTypedArray())
                    }
                    else -> query.rows().firstOrNull()?.let { found ->
                        row = found
                        last = snapshot(found) as Map<*, *>
                        InitialObject(managed(found, query.realm, null) as T)
                    } ?: PendingObject<T>().takeIf { !started }
                }
            }
            started = true
            if (change != null) emit(change)
        }
    }
}

private class ResultsImpl<T : BaseRealmObject>(list: List<T>) : RealmResults<T>, List<T> by list

/**
 * The query language the app uses: `field == $0`, `field = 'text'`, `!=`, quoted strings, `null`,
 * `&&`, `||`, brackets and TRUEPREDICATE. Nothing else.
 */
internal class QueryParser(private val text: String, private val args: Array<out Any?>, private val meta: ClassMeta) {
    private val tokens = generateSequence(TOKEN.matchAt(text, 0)) { TOKEN.matchAt(text, it.range.last + 1) }
        .toList().also { if ((it.lastOrNull()?.range?.last ?: -1) != text.length - 1) fail() }
        .map { it.groupValues[1] }
    private var at = 0

    fun parse(): (Row) -> Boolean = or().also { if (at != tokens.size) fail() }

    private fun or(): (Row) -> Boolean {
        var left = and()
        while (tokens.getOrNull(at) == "||") {
            at++
            val l = left
            val r = and()
            left = { l(it) || r(it) }
        }
        return left
    }

    private fun and(): (Row) -> Boolean {
        var left = term()
        while (tokens.getOrNull(at) == "&&") {
            at++
            val l = left
            val r = term()
            left = { l(it) && r(it) }
        }
        return left
    }

    private fun term(): (Row) -> Boolean {
        val field = next()
        if (field == "(") return or().also { if (next() != ")") fail() }
        if (field == "TRUEPREDICATE") return { true }
        val equal = when (next()) {
            "==", "=" -> true
            "!=" -> false
            else -> fail()
        }
        val value = value(next())
        require(field in meta.fields) { "Invalid property '$field' of '${meta.name}' in query: $text" }
        return { row -> same(row.values[field], value) == equal }
    }

    private fun value(token: String): Any? = when {
        token.startsWith("$") -> token.drop(1).toInt().let { if (it < args.size) args[it] else fail() }
        token.length >= 2 && token[0] in "'\"" && token.last() == token[0] -> token.substring(1, token.length - 1)
        token == "null" -> null
        else -> fail()
    }

    private fun next() = tokens.getOrNull(at++) ?: fail()

    private fun fail(): Nothing = throw IllegalArgumentException("Invalid query: $text")

    private companion object {
        val TOKEN = Regex("""\s*(&&|\|\||==|!=|=|\(|\)|\$\d+|'[^']*'|"[^"]*"|[\w.]+)\s*""")
    }
}
