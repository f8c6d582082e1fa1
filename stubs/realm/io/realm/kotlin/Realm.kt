// Stand-in for Realm Kotlin (io.realm.kotlin), whose JVM native library exists for x86 Linux only:
// a realm is an in-memory database shared in the process, keyed by its name (a synced realm uses
// its App's server data instead, see mongodb.SyncServer). Objects read from a realm are frozen:
// a write goes through write { findLatest(obj) }.
package io.realm.kotlin

import io.realm.kotlin.internal.RealmImpl
import io.realm.kotlin.query.RealmQuery
import io.realm.kotlin.schema.RealmSchema
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.TypedRealmObject
import kotlin.reflect.KClass

interface TypedRealm {
    fun <T : TypedRealmObject> query(clazz: KClass<T>, query: String = "TRUEPREDICATE", vararg args: Any?): RealmQuery<T>

    /** A detached deep copy of a managed object. */
    fun <T : TypedRealmObject> copyFromRealm(obj: T, depth: UInt = UInt.MAX_VALUE): T

    fun schema(): RealmSchema
}

interface Realm : TypedRealm {
    /** Runs block in a write transaction; the realm's flows see its changes once it returns. */
    suspend fun <R> write(block: MutableRealm.() -> R): R

    fun close()

    fun isClosed(): Boolean

    companion object {
        fun open(configuration: Configuration): Realm = RealmImpl(configuration)
    }
}

/** The realm inside a write transaction: objects it gives are live and writable until it ends. */
interface MutableRealm : TypedRealm {
    /** The live version of a managed object, or null once it has been deleted. */
    fun <T : BaseRealmObject> findLatest(obj: T): T?
}

enum class UpdatePolicy { ERROR, ALL }

interface Configuration {
    val name: String
    val schema: Set<KClass<out BaseRealmObject>>
}

class RealmConfiguration private constructor(
    override val name: String,
    override val schema: Set<KClass<out BaseRealmObject>>
) : Configuration {

    /**
     * Only the name is settable; the library's builder also sets directory, encryption key, schema
     * version and migration.
     */
    class Builder(private val schema: Set<KClass<out BaseRealmObject>>) {
        private var name = "default.realm"

        fun name(name: String) = apply { this.name = name }

        fun build() = RealmConfiguration(name, schema)
    }
}
