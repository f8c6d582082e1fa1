/*
 * Defines TripBroadcast, a Realm record with an ObjectId primary key, two required string ids, an
 * optional displacement and an optional createdAt string. Every property accessor branches on
 * io_realm_kotlin_objectReference. While it is null, reads and writes use the Kotlin backing
 * field. Once it is set, they go through that reference, using the column found by the property's
 * name string. The companion describes the same five properties as a schema, a name-to-property
 * map and a factory, so every name string must stay in step across accessors, schema and map.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.RealmObject



import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.i0_2
import io.realm.kotlin.internal.interop.l_2
import io.realm.kotlin.internal.interop.q_2
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.v_2
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.y_2


import io.realm.kotlin.internal.RealmObjectCompanion
import ln.s1_2
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference

import org.mongodb.kbson.BsonObjectId
import org.mongodb.kbson.BsonDecimal128

import io.realm.kotlin.internal.schema.PropertyMetadata
import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * The suppression covers the unchecked casts of property references to KMutableProperty1 with Any?
 * in the companion's primary key and field map.
 */
@Suppress("UNCHECKED_CAST")
open class TripBroadcast : RealmObject, RealmObjectInterop  {
    /**
     * _id is the property that ClassInfo names as primary key; its default builds a new
     * BsonObjectId for each instance, so two unmanaged objects created without an assignment get
     * different ids.
     */
    var _id: BsonObjectId = BsonObjectId()



        get() {
            // An unmanaged object returns the backing field; a managed one fetches the value for
            // the "_id" column, and a stored null makes the final !! throw NullPointerException
            // instead of returning null.
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            val objectId: BsonObjectId?
            if (io_realm_kotlin_objectReference == null) {
                objectId = field
            } else {
                val store = s1_2.a
                val context = io.realm.kotlin.internal.interop.k_2.a
                var realmValue = y_2.a.j0(
                    context,
                    io_realm_kotlin_objectReference.d(),
                    io_realm_kotlin_objectReference.C("_id").x()
                )
                // The type code is compared with RLM_TYPE_NULL so that a null cell becomes a
                // Kotlin null before any ObjectId conversion is attempted on it.
                val type: Int = realmValue.l()
                val isNull = type == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
                if (isNull) {
                    realmValue = null
                }
                if (realmValue != null) {
                    val objectIdValue = c0_2.a(realmValue).f()
                    val companion = BsonObjectId.Companion
                    // The buffer is fixed at 12 bytes, the ObjectId size; the loop writes one byte
                    // per short, so more than 12 shorts would index past the end and throw, while
                    // fewer would leave trailing zero bytes.
                    val bytes = ByteArray(12)
                    // The native object id arrives as shorts; narrow each one into the byte buffer
                    val shorts = objectIdValue.i().b()
                    val unitList = ArrayList<Unit>(shorts.size)
                    var index = 0
                    for (shortValue in shorts) {
                        // toByte() keeps only the low eight bits, so a short of 255 becomes -1 and
                        // 171 becomes -85, the same bit patterns as the unsigned bytes 0xFF and
                        // 0xAB.
                        bytes[index] = shortValue.toByte()
                        unitList.add(Unit)
                        index++
                    }
                    // A new BsonObjectId is built from the buffer on every call, so reading _id
                    // twice yields two separate objects.
                    objectId = BsonObjectId(bytes)
                } else {
                    objectId = null
                }
            }
            return objectId!!

        }

        set(value) {
            // Unmanaged objects only store the value; managed ones run the primary-key guard
            // before any value is handed on, so a rejected write leaves the stored column
            // untouched.
            val io_realm_kotlin_objectReference = this.io_realm_kotlin_objectReference
            if (io_realm_kotlin_objectReference == null) {
                field = value
            } else {
                val store = s1_2.a
                io_realm_kotlin_objectReference.i()
                val columnKey = io_realm_kotlin_objectReference.C("_id").x()
                val classDef = io_realm_kotlin_objectReference.s()
                // When classDef.f() returns null, primaryKeyValue stays null and the guard below
                // is skipped; only a non-null result can lead to the exception.
                val primaryKeyProperty = classDef.f()
                val primaryKeyValue: v_2? =
                    if (primaryKeyProperty != null) {
                        v_2.a(primaryKeyProperty.x())
                    } else {
                        null
                    }
                // A managed object's primary key cannot be changed
                if ((primaryKeyValue != null) && v_2.c(columnKey, primaryKeyValue)) {
                    val property: PropertyMetadata = classDef.e(primaryKeyValue.g())!!
                    val name: String = property.name
                    // The message joins whatever o() returns with the property name from the
                    // metadata, giving text of the form Cannot update primary key property
                    // 'X._id'.
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" +
                                "${io_realm_kotlin_objectReference.o()}.$name" +
                                "'"
                    )
                }
                // Each branch below builds its value from this allocator and passes it on in the
                // same call; c() is called on it only after that call returns, and a new allocator
                // is made for every write.
                val allocator = l_2()
                // The branch is picked by the runtime type of value; a BsonObjectId matches none
                // of the named types and takes the else branch, which passes its 12-byte form from
                // toByteArray().
                when (val anyValue: Any? = value) {
                    is String -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.d(anyValue)
                    )

                    is ByteArray -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.o(anyValue)
                    )

                    is Long -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.n(anyValue)
                    )

                    is Boolean -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.h(anyValue)
                    )

                    is i0_2 -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.f(anyValue)
                    )

                    is Float -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.b(anyValue)
                    )

                    is Double -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.e(anyValue)
                    )

                    is BsonDecimal128 -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.g(anyValue)
                    )

                    else -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.k(value.toByteArray())
                    )
                }
                val unit: Unit = Unit
                allocator.c()
            }
        }
    /**
     * tripId is required: the getter's !! turns a stored null into a NullPointerException, and the
     * managed setter passes every value through allocator.d, as the other String setters do.
     */
    var tripId: String = ""
        get() {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            val tripId: String?
            if (io_realm_kotlin_objectReference == null) {
                tripId = field
            } else {
                val store = s1_2.a
                val context = io.realm.kotlin.internal.interop.k_2.a
                var realmValue = y_2.a.j0(
                    context,
                    io_realm_kotlin_objectReference.d(),
                    io_realm_kotlin_objectReference.C("tripId").x()
                )
                val type: Int = realmValue.l()
                val isNull = type == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
                if (isNull) {
                    realmValue = null
                }
                if (realmValue != null) {
                    // Each String getter here ends in the same .f().j() chain, while the Double
                    // getter ends in .e(); the chain must match the type declared for the column
                    // in the schema.
                    tripId = c0_2.a(realmValue).f().j()
                } else {
                    tripId = null
                }
            }
            return tripId!!
        }

        set(value) {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            if (io_realm_kotlin_objectReference == null) {
                field = value
            } else {
                val store = s1_2.a
                io_realm_kotlin_objectReference.i()
                val columnKey = io_realm_kotlin_objectReference.C("tripId").x()
                val classDef = io_realm_kotlin_objectReference.s()
                val primaryKeyProperty = classDef.f()
                val primaryKeyValue =
                    if (primaryKeyProperty != null) {
                        v_2.a(primaryKeyProperty.x())
                    } else {
                        null
                    }
                // The same guard is repeated in every setter, so a new property written this way
                // needs its own copy along with its own column name string.
                if (primaryKeyValue != null && v_2.c(columnKey, primaryKeyValue)) {
                    val property: PropertyMetadata = classDef.e(primaryKeyValue.g())!!
                    val name = property.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" +
                                "${io_realm_kotlin_objectReference.o()}.$name" +
                                "'"
                    )
                }
                val allocator: q_2 = l_2()
                s1_2.a.v(
                    io_realm_kotlin_objectReference,
                    columnKey,
                    allocator.d(value)
                )
                val unit = Unit
                allocator.c()
            }
        }

    /**
     * driverId mirrors tripId exactly, differing only in the column name string, so a change to
     * one accessor pair normally has to be made in the other as well.
     */
    var driverId: String = ""
        get() {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            val driverId: String?
            if (io_realm_kotlin_objectReference == null) {
                driverId = field
            } else {
                val store = s1_2.a
                val context = io.realm.kotlin.internal.interop.k_2.a
                var realmValue = y_2.a.j0(
                    context,
                    io_realm_kotlin_objectReference.d(),
                    io_realm_kotlin_objectReference.C("driverId").x()
                )
                val type: Int = realmValue.l()
                val isNull = type == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
                if (isNull) {
                    realmValue = null
                }
                if (realmValue != null) {
                    driverId = c0_2.a(realmValue).f().j()
                } else {
                    driverId = null
                }
            }
            return driverId!!
        }

        set(value) {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            if (io_realm_kotlin_objectReference == null) {
                field = value
            } else {
                val store = s1_2.a
                io_realm_kotlin_objectReference.i()
                val columnKey = io_realm_kotlin_objectReference.C("driverId").x()
                val classDef = io_realm_kotlin_objectReference.s()
                val primaryKeyProperty = classDef.f()
                val primaryKeyValue =
                    if (primaryKeyProperty != null) {
                        v_2.a(primaryKeyProperty.x())
                    } else {
                        null
                    }
                if (primaryKeyValue != null && v_2.c(columnKey, primaryKeyValue)) {
                    val property: PropertyMetadata = classDef.e(primaryKeyValue.g())!!
                    val name = property.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" +
                                "${io_realm_kotlin_objectReference.o()}.$name" +
                                "'"
                    )
                }
                val allocator: q_2 = l_2()
                s1_2.a.v(
                    io_realm_kotlin_objectReference,
                    columnKey,
                    allocator.d(value)
                )
                val unit = Unit
                allocator.c()
            }
        }

    /**
     * displacement is nullable both in Kotlin and in its schema entry, so unlike the required
     * properties the getter returns null for a null cell rather than throwing.
     */
    var displacement: Double? = null
        get() {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            val displacement: Double?
            if (io_realm_kotlin_objectReference == null) {
                displacement = field
            } else {
                val store = s1_2.a
                val context = io.realm.kotlin.internal.interop.k_2.a
                var realmValue = y_2.a.j0(
                    context,
                    io_realm_kotlin_objectReference.d(),
                    io_realm_kotlin_objectReference.C("displacement").x()
                )
                val type: Int = realmValue.l()
                val isNull = type == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
                if (isNull) {
                    realmValue = null
                }
                if (realmValue != null) {
                    // .e() is used here where the String getters use .j(), matching the DOUBLE
                    // property type given for displacement in the schema.
                    displacement = c0_2.a(realmValue).f().e()
                } else {
                    displacement = null
                }
            }
            return displacement
        }

        set(value) {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            if (io_realm_kotlin_objectReference == null) {
                field = value
            } else {
                val store = s1_2.a
                io_realm_kotlin_objectReference.i()
                val columnKey = io_realm_kotlin_objectReference.C("displacement").x()
                val classDef = io_realm_kotlin_objectReference.s()
                val primaryKeyProperty = classDef.f()
                val primaryKeyValue =
                    if (primaryKeyProperty != null) {
                        v_2.a(primaryKeyProperty.x())
                    } else {
                        null
                    }
                if (primaryKeyValue != null && v_2.c(columnKey, primaryKeyValue)) {
                    val property: PropertyMetadata = classDef.e(primaryKeyValue.g())!!
                    val name = property.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" +
                                "${io_realm_kotlin_objectReference.o()}.$name" +
                                "'"
                    )
                }
                val allocator = l_2()
                // A null value goes to allocator.i(); a Double matches none of the typed branches
                // and falls to the else branch, so setting 12.5 calls allocator.e with 12.5.
                when (val anyValue: Any? = value) {
                    null -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.i()
                    )

                    is String -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.d(anyValue)
                    )

                    is ByteArray -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.o(anyValue)
                    )

                    is Long -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.n(anyValue)
                    )

                    is Boolean -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.h(anyValue)
                    )

                    is i0_2 -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.f(anyValue)
                    )

                    is Float -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.b(anyValue)
                    )

                    else -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.e(value)
                    )
                }
                val unit = Unit
                allocator.c()
            }
        }

    /**
     * createdAt is kept as a plain string, not a date type, and is nullable like displacement, so
     * both getter and setter pass null through instead of rejecting it.
     */
    var createdAt: String? = null
        get() {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            val createdAt: String?
            if (io_realm_kotlin_objectReference == null) {
                createdAt = field
            } else {
                val store = s1_2.a
                val context = io.realm.kotlin.internal.interop.k_2.a
                var realmValue = y_2.a.j0(
                    context,
                    io_realm_kotlin_objectReference.d(),
                    io_realm_kotlin_objectReference.C("createdAt").x()
                )
                val type: Int = realmValue.l()
                val isNull = type == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
                if (isNull) {
                    realmValue = null
                }
                if (realmValue != null) {
                    createdAt = c0_2.a(realmValue).f().j()
                } else {
                    createdAt = null
                }
            }
            return createdAt
        }

        set(value) {
            val io_realm_kotlin_objectReference = io_realm_kotlin_objectReference
            if (io_realm_kotlin_objectReference == null) {
                field = value
            } else {
                val store = s1_2.a
                io_realm_kotlin_objectReference.i()
                val columnKey = io_realm_kotlin_objectReference.C("createdAt").x()
                val classDef = io_realm_kotlin_objectReference.s()
                val primaryKeyProperty = classDef.f()
                val primaryKeyValue =
                    if (primaryKeyProperty != null) {
                        v_2.a(primaryKeyProperty.x())
                    } else {
                        null
                    }
                if (primaryKeyValue != null && v_2.c(columnKey, primaryKeyValue)) {
                    val property: PropertyMetadata = classDef.e(primaryKeyValue.g())!!
                    val name = property.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" +
                                "${io_realm_kotlin_objectReference.o()}.$name" +
                                "'"
                    )
                }
                val allocator = l_2()
                // For a String? only two cases exist: null goes to allocator.i(), as it does for
                // displacement, and any string, including an empty one, goes to allocator.d().
                when (value) {
                    null -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.i()
                    )

                    else -> s1_2.a.v(
                        io_realm_kotlin_objectReference,
                        columnKey,
                        allocator.d(value)
                    )
                }
                val unit = Unit
                allocator.c()
            }
        }

    /**
     * Stays null while the object is unmanaged; every accessor checks it on each call, so one
     * instance moves from field storage to column access without any other change.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<TripBroadcast>? = null


    /**
     * Supplies the class, schema, class name, embedded flag, factory, primary key and field map;
     * each property name here must match the strings the accessors pass to C().
     */
    companion object : RealmObjectCompanion {
        override val io_realm_kotlin_class: KClass<TripBroadcast>
            get() = TripBroadcast::class

        override fun io_realm_kotlin_schema(): Any {
            // ClassInfo names the class and its primary key "_id"; 5L matches the five
            // PropertyInfo entries below, and false agrees with io_realm_kotlin_isEmbedded
            // returning false.
            val objectSchema = ClassInfo.create("TripBroadcast", "_id", 5L, false)
            // Each entry gives the name, property type and collection kind; of the three trailing
            // flags, the first is true only for displacement and createdAt, the two nullable
            // Kotlin properties, and the second only for _id, the primary key.
            val list = listOf(
                PropertyInfo.create(
                    "_id",
                    "",
                    PropertyType.RLM_PROPERTY_TYPE_OBJECT_ID,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "",
                    "",
                    false,
                    true,
                    false
                ),
                PropertyInfo.create(
                    "tripId",
                    "",
                    PropertyType.RLM_PROPERTY_TYPE_STRING,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "",
                    "",
                    false,
                    false,
                    false
                ),
                PropertyInfo.create(
                    "driverId",
                    "",
                    PropertyType.RLM_PROPERTY_TYPE_STRING,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "",
                    "",
                    false,
                    false,
                    false
                ),
                PropertyInfo.create(
                    "displacement",
                    "",
                    PropertyType.RLM_PROPERTY_TYPE_DOUBLE,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "",
                    "",
                    true,
                    false,
                    false
                ),
                PropertyInfo.create(
                    "createdAt",
                    "",
                    PropertyType.RLM_PROPERTY_TYPE_STRING,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "",
                    "",
                    true,
                    false,
                    false
                )
            )
            return SchemaImpl(objectSchema, list)
        }

        override val io_realm_kotlin_className: String
            get() = "TripBroadcast"

        override val io_realm_kotlin_isEmbedded: Boolean
            get() = false

        /**
         * Returns an unmanaged instance holding the field defaults: a newly generated _id, empty
         * tripId and driverId, and null displacement and createdAt.
         */
        override fun io_realm_kotlin_newInstance(): Any {
            return TripBroadcast()
        }
        /**
         * Points at _id, the same property ClassInfo names as primary key; the cast widens its
         * value type to Any? so it fits the interface.
         */
        override val io_realm_kotlin_primaryKey: KMutableProperty1<TripBroadcast, Any?>
            get() = TripBroadcast::_id as KMutableProperty1<TripBroadcast, Any?>

        /**
         * A new map is built on each access; its keys are the same column names used by the
         * accessors and the schema, and each property reference is cast so any field can be read
         * and set through RealmObject.
         */
        override val io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>>
            get() = mapOf(
                Pair("_id", TripBroadcast::_id as KMutableProperty1<RealmObject, Any?>),
                Pair("tripId", TripBroadcast::tripId as KMutableProperty1<RealmObject, Any?>),
                Pair("driverId", TripBroadcast::driverId as KMutableProperty1<RealmObject, Any?>),
                Pair("displacement", TripBroadcast::displacement as KMutableProperty1<RealmObject, Any?>),
                Pair("createdAt", TripBroadcast::createdAt as KMutableProperty1<RealmObject, Any?>)
            )
    }
}
