/*
 * Defines an embedded Realm object holding two optional strings, type and tripId, and a list of
 * NotificationData entries. Every property accessor first reads io_realm_kotlin_objectReference:
 * while it is null the plain backing field is used, and once it is set every read and write goes
 * through that reference, keyed by the property's column name. The two string setters refuse to
 * write when the column key matches the metadata's primary key. The companion describes the class
 * to Realm: a name-to-property map, no primary key, the embedded flag, a factory for unmanaged
 * instances, and a three-property schema.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject



import io.realm.kotlin.UpdatePolicy

import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.realm_value_t
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.v_2
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.y_2

import java.util.LinkedHashMap

import io.realm.kotlin.internal.CollectionOperatorType
import io.realm.kotlin.internal.ManagedRealmList
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectCompanion
import ln.s1_2
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

open class Notification() : EmbeddedRealmObject, RealmObjectInterop {
    /**
     * The reference is null for instances built by the constructor or by
     * io_realm_kotlin_newInstance, so they stay unmanaged until something outside this class
     * assigns it.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<Notification>? = null

    // Unmanaged objects use the backing field, managed ones go through the realm
    var type: String? = null
        get() {
            // The reference is copied to a local once, so the null check and the managed read both
            // use the same value even if the field changes.
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val rawValue = y_2.a.j0(
                    io.realm.kotlin.internal.interop.k_2.a,
                    objectReference.d(),
                    objectReference.C("type").x()
                )
                // A raw value tagged RLM_TYPE_NULL becomes a Kotlin null; any other tag is
                // converted to a String on the next line.
                val value: realm_value_t? =
                    if (rawValue.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else rawValue
                if (value != null) c0_2.a(value).f().j() else null
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("type").x()
                val metadata = objectReference.s()
                val primaryKeyProperty = metadata.f()
                // When the metadata has no primary key property, primaryKey stays null and the
                // check below is skipped.
                val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
                // The primary key of a managed object cannot be changed
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    // The !! throws a NullPointerException if the metadata has no property for the
                    // primary key, in which case the IllegalArgumentException is never built.
                    val name = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" + objectReference.o() + "." + name + "'"
                    )
                }
                val allocator = io.realm.kotlin.internal.interop.l_2()
                // A null value takes the allocator.i() branch and any string, the empty string
                // included, goes through allocator.d(value); allocator.c() runs after either
                // write.
                if (value == null) {
                    s1_2.a.v(objectReference, key, allocator.i())
                } else {
                    s1_2.a.v(objectReference, key, allocator.d(value))
                }
                allocator.c()
            }
        }

    /**
     * Same managed and unmanaged handling as type, but bound to the "tripId" column, so a change
     * to one accessor usually needs the same change here.
     */
    var tripId: String? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val rawValue = y_2.a.j0(
                    io.realm.kotlin.internal.interop.k_2.a,
                    objectReference.d(),
                    objectReference.C("tripId").x()
                )
                val value: realm_value_t? =
                    if (rawValue.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else rawValue
                if (value != null) c0_2.a(value).f().j() else null
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("tripId").x()
                val metadata = objectReference.s()
                val primaryKeyProperty = metadata.f()
                val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
                // The primary key of a managed object cannot be changed
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    val name = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException(
                        "Cannot update primary key property '" + objectReference.o() + "." + name + "'"
                    )
                }
                val allocator = io.realm.kotlin.internal.interop.l_2()
                if (value == null) {
                    s1_2.a.v(objectReference, key, allocator.i())
                } else {
                    s1_2.a.v(objectReference, key, allocator.d(value))
                }
                allocator.c()
            }
        }

    /**
     * Once managed, the getter builds a list bound to the "data" column on every call and never
     * returns the backing field, so a list assigned before management is not what later reads
     * return.
     */
    var data: RealmList<NotificationData>? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val elementClass = NotificationData::class
                val companion = Mediator.companionOf(elementClass)
                // The operator kind follows the element class. A class without a companion is
                // PRIMITIVE, except RealmAny, which is REALM_ANY. A non-embedded companion gives
                // REALM_OBJECT, and an embedded one gives EMBEDDED_OBJECT.
                val operatorType = if (companion == null) {
                    if (elementClass == RealmAny::class) CollectionOperatorType.REALM_ANY else CollectionOperatorType.PRIMITIVE
                } else if (!companion.io_realm_kotlin_isEmbedded) {
                    CollectionOperatorType.REALM_OBJECT
                } else {
                    CollectionOperatorType.EMBEDDED_OBJECT
                }
                s1_2.a.t(objectReference, objectReference.C("data"), elementClass, operatorType)
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                // A new empty cache is made for each assignment, so nothing is shared between
                // separate assignments of data.
                val updatePolicy = UpdatePolicy.ALL
                val cache = LinkedHashMap<BaseRealmObject, BaseRealmObject>()
                val elementClass = NotificationData::class
                val companion = Mediator.companionOf(elementClass)
                val operatorType = if (companion == null) {
                    if (elementClass == RealmAny::class) CollectionOperatorType.REALM_ANY else CollectionOperatorType.PRIMITIVE
                } else if (!companion.io_realm_kotlin_isEmbedded) {
                    CollectionOperatorType.REALM_OBJECT
                } else {
                    CollectionOperatorType.EMBEDDED_OBJECT
                }
                // This is the same list the getter would return, resolved with the operator type
                // chosen just above.
                val list: ManagedRealmList<NotificationData> =
                    s1_2.a.t(objectReference, objectReference.C("data"), elementClass, operatorType)
                // Assigning the same managed list again leaves it untouched
                if (value !is ManagedRealmList<*> || !y_2.a.Y(list.N(), value.N())) {
                    // After clear() the size is 0, so the next call inserts at index 0. For
                    // example, assigning a three-element list leaves exactly those three entries,
                    // whatever the list held before.
                    list.clear()
                    list.O().i(list.size, value, updatePolicy, cache)
                }
            }
        }

    companion object : RealmObjectCompanion {
        override val io_realm_kotlin_class: KClass<Notification> =
            Notification::class
        /**
         * The keys must match the property names used in the accessors and in
         * io_realm_kotlin_schema; the casts are unchecked, so a mismatched type shows up only when
         * the property is used.
         */
        @Suppress("UNCHECKED_CAST")
        override val io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>> =
            mapOf(
                Pair("type", Notification::type as KMutableProperty1<RealmObject, Any?>),
                Pair("tripId", Notification::tripId as KMutableProperty1<RealmObject, Any?>),
                Pair("data", Notification::data as KMutableProperty1<RealmObject, Any?>)
            )
        /**
         * With no primary key declared here, the primary-key guard in the string setters can fire
         * only if the metadata itself reports a primary key.
         */
        override val io_realm_kotlin_primaryKey: KMutableProperty1<Notification, Any>? =
            null
        override val io_realm_kotlin_className: String =
            "Notification"
        override val io_realm_kotlin_isEmbedded: Boolean =
            true
        /**
         * The new instance has a null object reference, so it starts in unmanaged mode with every
         * property null.
         */
        override fun io_realm_kotlin_newInstance(): Any =
            Notification()
        override fun io_realm_kotlin_schema(): Any {
            // The two string entries pass true as the first of the three trailing flags, and the
            // list entry passes false and names NotificationData as its linked class.
            val schemaProperties: List<PropertyInfo> =
                listOf(PropertyInfo.create(
                    "type", "",
                    PropertyType.RLM_PROPERTY_TYPE_STRING,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "", "", true, false, false
                ), PropertyInfo.create(
                    "tripId", "",
                    PropertyType.RLM_PROPERTY_TYPE_STRING,
                    CollectionType.RLM_COLLECTION_TYPE_NONE,
                    "", "", true, false, false
                ), PropertyInfo.create(
                    "data", "",
                    PropertyType.RLM_PROPERTY_TYPE_OBJECT,
                    CollectionType.RLM_COLLECTION_TYPE_LIST,
                    "NotificationData", "", false, false, false
                )
                )
            // The property count 3L matches the three PropertyInfo entries above, and the true
            // flag sits alongside io_realm_kotlin_isEmbedded being true. Adding or removing a
            // property means updating this count, the list, the field map and the accessors
            // together.
            return SchemaImpl(ClassInfo.create("Notification", null, 3L, true), schemaProperties)
        }
    }
}
