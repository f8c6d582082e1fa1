// Stand-in for Realm Kotlin's object internals: the reference a managed object holds, its class's
// companion, and the store its accessors write through. The short names are the ones the accessors use.
package io.realm.kotlin.internal

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.interop.EmbeddedSlot
import io.realm.kotlin.internal.interop.PrimaryKeyValue
import io.realm.kotlin.internal.interop.realm_value_t
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmList
import kotlin.concurrent.withLock
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import io.realm.kotlin.internal.schema.PropertyMetadata

typealias RealmObjectReference<T> = ObjectReference

/** A schema class with generated accessors: null while unmanaged, its stored row once managed. */
interface RealmObjectInterop {
    var io_realm_kotlin_objectReference: ObjectReference?
}

/** What a schema class's companion tells about it. */
interface RealmObjectCompanion {
    val io_realm_kotlin_class: KClass<*>
    val io_realm_kotlin_className: String
    val io_realm_kotlin_fields: Map<String, KProperty1<*, *>>
    val io_realm_kotlin_primaryKey: KProperty1<*, *>?
    val io_realm_kotlin_isEmbedded: Boolean
    fun io_realm_kotlin_schema(): Any
    fun io_realm_kotlin_newInstance(): Any
}

/**
 * A managed object's hold on its stored row. It is writable only inside the write transaction
 * that gave it (txn); objects read outside one are frozen.
 */
class ObjectReference internal constructor(
    @Transient internal val row: Row,
    @Transient internal val realm: RealmImpl,
    @Transient internal val txn: Txn?
) {
    val objectPointer: Any get() = row
    val className: String get() = row.meta.name
    val classMetadata: ClassMetadata get() = ClassMetadata(row.meta)

    fun propertyInfoOrThrow(name: String): PropertyMetadata =
        if (name in row.meta.fields) PropertyMetadata(name)
        else throw IllegalArgumentException("Schema for type '${row.meta.name}' doesn't contain a property named '$name'")

    fun checkValid() {
        check(!row.deleted && !realm.isClosed()) { "Cannot perform this operation on an invalid or deleted object" }
    }

    fun checkWritable() {
        checkValid()
        check(txn?.active == true) { "Cannot modify managed objects outside of a write transaction." }
    }

    fun d() = objectPointer
    fun C(name: String) = propertyInfoOrThrow(name)
    /** Getters call it too, so it checks only that the object can be used; every store write checks writability. */
    fun i() = checkValid()
    fun s() = classMetadata
    fun o() = className
    fun p(): Any = Mediator
    fun u() = this
}

class ClassMetadata internal constructor(private val meta: ClassMeta) {
    val primaryKeyProperty: PropertyMetadata? get() = meta.primaryKey?.let { PropertyMetadata(it) }

    operator fun get(key: PrimaryKeyValue): PropertyMetadata? = if (key.name in meta.fields) PropertyMetadata(key.name) else null

    fun f() = primaryKeyProperty
    fun e(key: PrimaryKeyValue) = get(key)
}

object ObjectStore {
    val a get() = this

    fun setValue(obj: ObjectReference, key: PrimaryKeyValue, value: realm_value_t) {
        obj.checkWritable()
        StoreLock.withLock { obj.row.values[key.name] = value.payload }
    }

    fun v(obj: ObjectReference, key: PrimaryKeyValue, value: realm_value_t) = setValue(obj, key, value)

    /** The managed list stored in a list property. */
    @Suppress("UNUSED_PARAMETER")
    fun <E : Any> t(obj: ObjectReference, property: PropertyMetadata, elementType: KClass<E>, kind: CollectionOperatorType): ManagedRealmList<E> =
        StoreLock.withLock {
            @Suppress("UNCHECKED_CAST")
            val stored = obj.row.values[property.name] as? MutableList<Any?>
                ?: ArrayList<Any?>().also { obj.row.values[property.name] = it }
            ManagedRealmList(obj, stored)
        }

    /** Copies an unmanaged object's values into a managed one. */
    @Suppress("UNUSED_PARAMETER")
    fun a(target: BaseRealmObject, source: BaseRealmObject, policy: UpdatePolicy, cache: MutableMap<BaseRealmObject, BaseRealmObject>) {
        // The update policy and cache are ignored here: every object linked from source is stored
        // as a new copied row. Realm Kotlin applies the policy to linked objects that have a
        // primary key, and uses the cache so that an object reached twice is copied once.
        val ref = refOf(target)!!
        ref.checkWritable()
        StoreLock.withLock { ref.row.values.putAll((toStore(source) as Row).values) }
    }
}

@Suppress("UNUSED_PARAMETER")
object ObjectLinks {
    /** The managed object a link points at. */
    fun f(link: Any, type: KClass<*>, mediator: Any, owner: ObjectReference): BaseRealmObject =
        managed(link as Row, owner.realm, owner.txn)

    /** A new, empty embedded object in the slot that RealmInterop.X0 named. */
    fun g(slot: Any, type: KClass<*>, mediator: Any, owner: ObjectReference): BaseRealmObject {
        owner.checkWritable()
        val row = Row(ClassMeta.of(type.java))
        StoreLock.withLock { (slot as EmbeddedSlot).parent.values[slot.name] = row }
        return managed(row, owner.realm, owner.txn)
    }
}

enum class CollectionOperatorType { PRIMITIVE, REALM_ANY, REALM_OBJECT, EMBEDDED_OBJECT }

/** A list property of a managed object: reads and writes go to the stored list. */
class ManagedRealmList<E> internal constructor(
    private val obj: ObjectReference,
    private val stored: MutableList<Any?>
) : AbstractMutableList<E>(), RealmList<E> {

    override val size: Int get() = StoreLock.withLock { stored.size }

    @Suppress("UNCHECKED_CAST")
    override fun get(index: Int): E = StoreLock.withLock { fromStore(stored[index], obj.realm, obj.txn) as E }

    @Suppress("UNCHECKED_CAST")
    override fun set(index: Int, element: E): E {
        obj.checkWritable()
        return StoreLock.withLock { fromStore(stored.set(index, toStore(element)), obj.realm, null) as E }
    }

    override fun add(index: Int, element: E) {
        obj.checkWritable()
        StoreLock.withLock { stored.add(index, toStore(element)) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun removeAt(index: Int): E {
        obj.checkWritable()
        return StoreLock.withLock { fromStore(stored.removeAt(index), obj.realm, null) as E }
    }

    fun N(): Any = stored
    fun O() = ListOperator(this)
}

class ListOperator<E> internal constructor(private val list: ManagedRealmList<E>) {
    /** Inserts elements at index. */
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun i(index: Int, elements: Collection<*>?, policy: UpdatePolicy, cache: MutableMap<BaseRealmObject, BaseRealmObject>) {
        // The policy and cache are ignored here and each element is added one at a time, whereas
        // Realm Kotlin uses them when the list holds objects.
        elements?.forEachIndexed { n, element -> list.add(index + n, element as E) }
    }
}
