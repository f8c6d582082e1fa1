// Stand-in for Realm Kotlin's storage core: an in-memory database of rows. A row holds an
// object's properties by name: plain values, a nested row for an embedded object, a list for a
// list property. A managed object reads its row: through its generated accessors (schema classes
// with a RealmObjectInterop reference), or, for a plain class, as field values copied out when it
// is read and copied back when the write transaction that gave it ends.
package io.realm.kotlin.internal

import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.annotations.PrimaryKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import io.realm.kotlin.internal.schema.SchemaImpl
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/** Guards every database of the process; held for a whole write transaction. */
internal val StoreLock = ReentrantLock()

internal class Row(val meta: ClassMeta) {
    val values = LinkedHashMap<String, Any?>()
    var deleted = false
}

/** A schema class as stored: its name, kind, primary key and fields. */
internal class ClassMeta private constructor(val type: Class<*>) {
    private val companion = Mediator.companionOf(type)
    private val info = (companion?.io_realm_kotlin_schema() as SchemaImpl?)?.classInfo
    val name: String = info?.name ?: type.simpleName
    val fields: Map<String, Field> = generateSequence<Class<*>>(type) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic && it.name != "io_realm_kotlin_objectReference" }
        .onEach { it.isAccessible = true }
        .associateBy { it.name }
    val primaryKey: String? =
        if (info != null) info.primaryKey else fields.values.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }?.name
    val classInfo: ClassInfo = info ?: ClassInfo.create(
        name, primaryKey, fields.size.toLong(), EmbeddedRealmObject::class.java.isAssignableFrom(type)
    )

    fun newInstance(): Any = companion?.io_realm_kotlin_newInstance()
        ?: type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

    companion object {
        private val metas = ConcurrentHashMap<Class<*>, ClassMeta>()

        fun of(type: Class<*>): ClassMeta = metas.getOrPut(type) { ClassMeta(type) }
    }
}

/**
 * Rows live only in memory, and every database shares StoreLock, so a read waits for any running
 * write. Realm Kotlin keeps data in a file and lets reads of an earlier version run alongside a
 * write.
 */
internal class Database {
    private val tables = HashMap<String, MutableList<Row>>()
    /** Moves on after each change, waking the flows of every realm on this database. */
    val version = MutableStateFlow(0L)

    fun rows(meta: ClassMeta): List<Row> = tables[meta.name] ?: emptyList()

    fun find(meta: ClassMeta, primaryKey: Any?): Row? =
        meta.primaryKey?.let { key -> rows(meta).firstOrNull { same(it.values[key], primaryKey) } }

    /** Adds a top-level row, or replaces the values of the stored row with its primary key. */
    fun upsert(row: Row) {
        require(!row.meta.classInfo.isEmbedded) { "${row.meta.name} is embedded: it is stored only in its parent" }
        val stored = find(row.meta, row.values[row.meta.primaryKey])
        if (stored == null) tables.getOrPut(row.meta.name) { ArrayList() }.add(row)
        else stored.values.apply { clear(); putAll(row.values) }
    }

    fun delete(row: Row) {
        tables[row.meta.name]?.remove(row)
        row.deleted = true
    }

    fun clear() {
        StoreLock.withLock {
            tables.values.forEach { rows -> rows.forEach { it.deleted = true } }
            tables.clear()
        }
        changed()
    }

    fun changed() = version.update { it + 1 }
}

/** Local (not synced) realms by name. */
internal val localDatabases = ConcurrentHashMap<String, Database>()

/** A write transaction: the live objects it gave out, and the field values plain ones started with. */
internal class Txn {
    @Volatile
    var active = true
    val live = IdentityHashMap<Row, BaseRealmObject>()
    private val before = IdentityHashMap<Any, Map<String, Any?>>()

    // Realm Kotlin has no such step: its objects write each property to storage at once through
    // generated accessors. A plain-class object here changes its row only when flush runs at the
    // end of the write, and not at all if the block throws.
    fun track(row: Row, obj: BaseRealmObject) {
        live[row] = obj
        if (obj !is RealmObjectInterop) before[obj] = row.meta.fields.mapValues { snapshot(storedField(it.value, obj)) }
    }

    /** Copies back what the transaction changed in live objects of plain classes. */
    fun flush() {
        for ((row, obj) in live) {
            val old = before[obj] ?: continue
            if (row.deleted) continue
            for ((name, field) in row.meta.fields) {
                val value = storedField(field, obj)
                val now = snapshot(value)
                if (now == old[name] || now == snapshot(row.values[name])) continue
                // A changed primary key is rejected only when the write ends, whereas Realm Kotlin
                // rejects it at the assignment itself.
                require(name != row.meta.primaryKey) { "Cannot update primary key property '${row.meta.name}.$name'" }
                row.values[name] = value
            }
        }
    }
}

/** References of managed objects of plain classes, which have no field to hold one. */
private val plainRefs = Collections.synchronizedMap(WeakHashMap<Any, ObjectReference>())

internal fun refOf(obj: Any): ObjectReference? = (obj as? RealmObjectInterop)?.io_realm_kotlin_objectReference ?: plainRefs[obj]

internal fun same(a: Any?, b: Any?) = if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

/** The stored form of a value: an object becomes a new row, a collection a list. */
internal fun toStore(value: Any?): Any? = when (value) {
    is BaseRealmObject -> (value as? RealmObjectInterop)?.io_realm_kotlin_objectReference?.let { copyRow(it.row) } ?: rowOf(value)
    is Collection<*> -> value.mapTo(ArrayList()) { toStore(it) }
    else -> value
}

private fun rowOf(obj: Any) = ClassMeta.of(obj.javaClass).let { meta ->
    Row(meta).also { row -> meta.fields.forEach { (name, field) -> row.values[name] = storedField(field, obj) } }
}

/** A list property is never null once stored. */
private fun storedField(field: Field, obj: Any): Any? =
    toStore(field.get(obj)) ?: if (Collection::class.java.isAssignableFrom(field.type)) ArrayList<Any?>() else null

private fun copyRow(row: Row): Row = Row(row.meta).also { copy -> row.values.forEach { (k, v) -> copy.values[k] = copyValue(v) } }

private fun copyValue(value: Any?): Any? = when (value) {
    is Row -> copyRow(value)
    is List<*> -> value.mapTo(ArrayList()) { copyValue(it) }
    else -> value
}

/** A value with rows turned into maps, comparable with ==. */
internal fun snapshot(value: Any?): Any? = when (value) {
    is Row -> value.values.mapValuesTo(LinkedHashMap()) { snapshot(it.value) }
    is List<*> -> value.map { snapshot(it) }
    is ByteArray -> value.toList()
    else -> value
}

/** A stored value as a managed object's property gives it. */
internal fun fromStore(value: Any?, realm: RealmImpl, txn: Txn?): Any? = when (value) {
    is Row -> managed(value, realm, txn)
    is List<*> -> UnmanagedRealmList(value.mapTo(ArrayList()) { fromStore(it, realm, txn) })
    else -> value
}

/** The managed object of a row: frozen, or live in txn. */
internal fun managed(row: Row, realm: RealmImpl, txn: Txn?): BaseRealmObject {
    txn?.live?.get(row)?.let { return it }
    val ref = ObjectReference(row, realm, txn)
    val obj = row.meta.newInstance() as BaseRealmObject
    if (obj is RealmObjectInterop) {
        obj.io_realm_kotlin_objectReference = ref
    } else {
        fill(obj, row) { fromStore(it, realm, txn) }
        plainRefs[obj] = ref
    }
    txn?.track(row, obj)
    return obj
}

/** An unmanaged deep copy of a row. */
internal fun detach(row: Row): Any = row.meta.newInstance().also { fill(it, row, ::detachValue) }

private fun detachValue(value: Any?): Any? = when (value) {
    is Row -> detach(value)
    is List<*> -> UnmanagedRealmList(value.mapTo(ArrayList()) { detachValue(it) })
    else -> value
}

private fun fill(obj: Any, row: Row, convert: (Any?) -> Any?) {
    row.meta.fields.forEach { (name, field) ->
        val value = coerce(convert(row.values[name]), field.type)
        if (value != null || !field.type.isPrimitive) field.set(obj, value)
    }
}

private fun coerce(value: Any?, type: Class<*>): Any? = if (value !is Number) value else when (type.kotlin.javaObjectType) {
    Int::class.javaObjectType -> value.toInt()
    Long::class.javaObjectType -> value.toLong()
    Double::class.javaObjectType -> value.toDouble()
    Float::class.javaObjectType -> value.toFloat()
    else -> value
}

/** The object's values as detached copies: of its row, or of a plain object's own fields. */
@Suppress("UNCHECKED_CAST")
internal fun <T : BaseRealmObject> copyOf(obj: T): T {
    val ref = refOf(obj) ?: throw IllegalArgumentException("This object is unmanaged. Only managed objects can be copied.")
    return StoreLock.withLock { detach(if (obj is RealmObjectInterop) ref.row else rowOf(obj)) as T }
}

internal class UnmanagedRealmList<E>(private val list: MutableList<E> = ArrayList()) : RealmList<E>, MutableList<E> by list {
    override fun equals(other: Any?) = list == other
    override fun hashCode() = list.hashCode()
    override fun toString() = list.toString()
}
