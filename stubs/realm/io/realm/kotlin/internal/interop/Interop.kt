// Stand-in for Realm Kotlin's storage interface (io.realm.kotlin.internal.interop), which the
// generated accessors in the schema classes call. There is no native library: the "object pointer"
// is the stand-in's own stored row, a property key is the property's name, and a value travels as
// realm_value_t around the Kotlin value itself. The short names are the ones the accessors use.
package io.realm.kotlin.internal.interop

import io.realm.kotlin.internal.Row
import io.realm.kotlin.internal.StoreLock
import org.mongodb.kbson.BsonDecimal128
import org.mongodb.kbson.BsonObjectId
import java.util.Objects
import kotlin.concurrent.withLock

typealias c0_2 = NativeValueConverter
typealias i0_2 = ObjectIdValue
typealias k_2 = RealmInteropContext
typealias l0_2 = RealmValueType
typealias l_2 = RealmValueMapper
typealias q_2 = RealmValueMapper
typealias v_2 = PrimaryKeyValue
typealias y_2 = RealmInterop
typealias z_2 = LinkConverter

class ClassInfo(val name: String, val primaryKey: String?, val numProperties: Long, val isEmbedded: Boolean) {
    companion object {
        fun create(name: String, primaryKey: String?, numProperties: Long, isEmbedded: Boolean) =
            ClassInfo(name, primaryKey, numProperties, isEmbedded)
    }
}

class PropertyInfo(val name: String, val type: PropertyType, val collectionType: CollectionType, val linkTarget: String) {
    companion object {
        /**
         * This stub drops publicName, linkOriginPropertyName and the nullable, primary-key and
         * indexed flags, keeping only name, type, collection type and link target. Realm Kotlin's
         * PropertyInfo also carries them.
         */
        fun create(
            name: String, publicName: String, type: PropertyType, collectionType: CollectionType, linkTarget: String,
            linkOriginPropertyName: String, isNullable: Boolean, isPrimaryKey: Boolean, isIndexed: Boolean
        ) = PropertyInfo(name, type, collectionType, linkTarget)
    }
}

/**
 * Only six property types exist here, while Realm Kotlin also has others, such as float, binary,
 * timestamp and decimal128.
 */
enum class PropertyType {
    RLM_PROPERTY_TYPE_INT, RLM_PROPERTY_TYPE_BOOL, RLM_PROPERTY_TYPE_STRING, RLM_PROPERTY_TYPE_DOUBLE,
    RLM_PROPERTY_TYPE_OBJECT, RLM_PROPERTY_TYPE_OBJECT_ID
}

/**
 * Sets and dictionaries are missing here, unlike Realm Kotlin's CollectionType.
 */
enum class CollectionType { RLM_COLLECTION_TYPE_NONE, RLM_COLLECTION_TYPE_LIST }

/** A property's key: here its name. */
data class PrimaryKeyValue(val name: String) {
    fun g() = this

    companion object {
        fun a(key: PrimaryKeyValue) = key

        fun c(a: PrimaryKeyValue, b: PrimaryKeyValue) = a == b
    }
}

/**
 * Timestamp and UUID values have no entry here, unlike Realm Kotlin's value types.
 */
enum class RealmValueType {
    RLM_TYPE_NULL, RLM_TYPE_INT, RLM_TYPE_BOOL, RLM_TYPE_STRING, RLM_TYPE_BINARY, RLM_TYPE_FLOAT, RLM_TYPE_DOUBLE,
    RLM_TYPE_DECIMAL128, RLM_TYPE_OBJECT_ID, RLM_TYPE_LINK;

    val nativeValue: Int get() = ordinal

    fun b() = nativeValue
}

/** One stored value; an object id is kept as a BsonObjectId and a link as the linked row. */
class realm_value_t(internal val payload: Any?) {
    val type: Int
        get() = when (payload) {
            null -> RealmValueType.RLM_TYPE_NULL
            is Row -> RealmValueType.RLM_TYPE_LINK
            is String -> RealmValueType.RLM_TYPE_STRING
            is Boolean -> RealmValueType.RLM_TYPE_BOOL
            is Long, is Int, is Short, is Byte -> RealmValueType.RLM_TYPE_INT
            is Double -> RealmValueType.RLM_TYPE_DOUBLE
            is Float -> RealmValueType.RLM_TYPE_FLOAT
            is ByteArray -> RealmValueType.RLM_TYPE_BINARY
            is BsonObjectId -> RealmValueType.RLM_TYPE_OBJECT_ID
            else -> RealmValueType.RLM_TYPE_DECIMAL128
        }.nativeValue
    val string: String get() = payload as String
    val dnum: Double get() = (payload as Number).toDouble()

    fun l() = type
    fun j() = string
    fun e() = dnum
    fun g() = (payload as Number).toLong()
    fun n() = payload as Boolean
    fun i() = ObjectIdValue((payload as BsonObjectId).toByteArray())
}

class NativeValueConverter(val value: realm_value_t) {
    fun f() = value

    companion object {
        fun a(value: realm_value_t) = NativeValueConverter(value)
    }
}

/** An object id's 12 bytes; b() gives them widened to shorts, as the accessors read them. */
class ObjectIdValue(internal val bytes: ByteArray) {
    fun b() = ShortArray(bytes.size) { (bytes[it].toInt() and 0xff).toShort() }
}

/** Wraps values for ObjectStore.setValue; nothing is allocated, so free() has nothing to do. */
class RealmValueMapper {
    fun nullTransport() = realm_value_t(null)
    fun stringTransport(value: String?) = realm_value_t(value)
    fun byteArrayTransport(value: ByteArray?) = realm_value_t(value)
    fun longTransport(value: Long?) = realm_value_t(value)
    fun booleanTransport(value: Boolean?) = realm_value_t(value)
    fun floatTransport(value: Float?) = realm_value_t(value)
    fun doubleTransport(value: Double?) = realm_value_t(value)
    fun objectIdTransport(value: ObjectIdValue) = realm_value_t(BsonObjectId(value.bytes))
    fun free() {}

    fun i() = nullTransport()
    fun d(value: String?) = stringTransport(value)
    fun o(value: ByteArray?) = byteArrayTransport(value)
    fun n(value: Long?) = longTransport(value)
    fun h(value: Boolean?) = booleanTransport(value)
    fun b(value: Float?) = floatTransport(value)
    fun e(value: Double?) = doubleTransport(value)
    fun f(value: ObjectIdValue) = objectIdTransport(value)
    fun g(value: BsonDecimal128) = realm_value_t(value)
    fun k(objectIdBytes: ByteArray) = realm_value_t(BsonObjectId(objectIdBytes))
    fun c() = free()
}

object RealmInteropContext {
    val a get() = this
}

object RealmInterop {
    val a get() = this

    /** The stored value of one property of a row; a deleted object can no longer be read. */
    fun realm_get_value(context: RealmInteropContext, obj: Any, key: PrimaryKeyValue): realm_value_t =
        StoreLock.withLock {
            check(!(obj as Row).deleted) { "Accessing invalid object: it has been deleted" }
            realm_value_t(obj.values[key.name])
        }

    // Typed as a Java call's result (nullable or not), as the accessors that set it to null expect
    fun j0(context: RealmInteropContext, obj: Any, key: PrimaryKeyValue) = Objects.requireNonNull(realm_get_value(context, obj, key))

    /** Where a new embedded object goes: the given property of the row. */
    fun X0(obj: Any, key: PrimaryKeyValue): Any = EmbeddedSlot(obj as Row, key.name)

    /** Whether two pointers are the same stored object or list. */
    fun Y(a: Any, b: Any) = a === b
}

internal class EmbeddedSlot(val parent: Row, val name: String)

object LinkConverter {
    /** The row a link value points at. */
    fun a(value: realm_value_t): Any = value.payload as Row
}
