/*
 * Defines an embedded Realm object that holds four optional strings for a driver, and describes
 * that object to the Realm runtime. Each property keeps a backing field for unmanaged use. Once
 * io_realm_kotlin_objectReference is set, the property's accessors read and write through that
 * reference instead, finding the column key by the property's name string. The companion supplies
 * the class name, the name-to-property map, the embedded flag, the schema built from ClassInfo and
 * PropertyInfo, and a factory for fresh unmanaged instances. Each property name string must match
 * across the accessors, the field map and the schema.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmObject



import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.l_2
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.v_2
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.y_2

import io.realm.kotlin.internal.RealmObjectCompanion
import ln.s1_2
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference

import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * Has no primary key of its own, as the companion's null io_realm_kotlin_primaryKey and true
 * io_realm_kotlin_isEmbedded show.
 */
open class DriverDetails: EmbeddedRealmObject, RealmObjectInterop {
    // Managed objects are read from and written to the realm; unmanaged ones use the backing field.
    var driverId : String? = null
        get(){
            // The reference is copied into a local because a var property can't be smart-cast, so
            // the null check and the later calls must act on this one value.
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                // The column key is looked up by the string "driverId" on each call, so this
                // literal must stay equal to the schema's property name; renaming only the Kotlin
                // property would not change it.
                val value = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("driverId").x())
                // A stored null is found by comparing the value's type tag with RLM_TYPE_NULL and
                // is returned as Kotlin null, so only non-null values reach the string conversion
                // below.
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) {
                    null
                } else {
                    c0_2.a(value).f().j()
                }
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("driverId").x()
                val metadata = objectReference.s()
                // The metadata's primary key is wrapped so that v_2.c can compare it with this
                // property's key; when the metadata gives no primary key, the check is skipped and
                // the write goes ahead.
                val primaryKey = metadata.f()?.let { v_2.a(it.x()) }
                // The primary key of a managed object can't be changed.
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    // The error message joins objectReference.o(), a dot and the resolved property
                    // name, so it names both the object and the property being set.
                    val propertyName = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException("Cannot update primary key property '"
                            + objectReference.o() + "." + propertyName + "'")
                }
                val arena = l_2()
                // Null and non-null inputs are prepared by different arena calls, i() for null and
                // d(value) for a string, then passed to the same write call with the same key.
                if (value == null) {
                    s1_2.a.v(objectReference, key, arena.i())
                } else {
                    s1_2.a.v(objectReference, key, arena.d(value))
                }
                arena.c()
            }
        }

    /**
     * Same read and write pattern as driverId, keyed by the literal "mobileNumber"; on an
     * unmanaged object the setter changes only the backing field.
     */
    var mobileNumber : String? = null
        get(){
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val value = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("mobileNumber").x())
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) {
                    null
                } else {
                    c0_2.a(value).f().j()
                }
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("mobileNumber").x()
                val metadata = objectReference.s()
                val primaryKey = metadata.f()?.let { v_2.a(it.x()) }
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    val propertyName = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException("Cannot update primary key property '"
                            + objectReference.o() + "." + propertyName + "'")
                }
                val arena = l_2()
                if (value == null) {
                    s1_2.a.v(objectReference, key, arena.i())
                } else {
                    s1_2.a.v(objectReference, key, arena.d(value))
                }
                arena.c()
            }
        }

    /**
     * Same pattern again, keyed by "name"; a stored null reads back as null and setting null takes
     * the arena.i() branch.
     */
    var name : String? = null
        get(){
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val value = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("name").x())
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) {
                    null
                } else {
                    c0_2.a(value).f().j()
                }
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("name").x()
                val metadata = objectReference.s()
                val primaryKey = metadata.f()?.let { v_2.a(it.x()) }
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    val propertyName = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException("Cannot update primary key property '"
                            + objectReference.o() + "." + propertyName + "'")
                }
                val arena = l_2()
                if (value == null) {
                    s1_2.a.v(objectReference, key, arena.i())
                } else {
                    s1_2.a.v(objectReference, key, arena.d(value))
                }
                arena.c()
            }
        }

    /**
     * Same pattern, keyed by "ppUrl"; this literal must also match the entries in
     * io_realm_kotlin_fields and in the schema below.
     */
    var ppUrl : String? = null
        get(){
            val objectReference = io_realm_kotlin_objectReference
            return if (objectReference == null) {
                field
            } else {
                val value = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("ppUrl").x())
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) {
                    null
                } else {
                    c0_2.a(value).f().j()
                }
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
            } else {
                objectReference.i()
                val key = objectReference.C("ppUrl").x()
                val metadata = objectReference.s()
                val primaryKey = metadata.f()?.let { v_2.a(it.x()) }
                if (primaryKey != null && v_2.c(key, primaryKey)) {
                    val propertyName = metadata.e(primaryKey.g())!!.name
                    throw IllegalArgumentException("Cannot update primary key property '"
                            + objectReference.o() + "." + propertyName + "'")
                }
                val arena = l_2()
                if (value == null) {
                    s1_2.a.v(objectReference, key, arena.i())
                } else {
                    s1_2.a.v(objectReference, key, arena.d(value))
                }
                arena.c()
            }
        }

    /**
     * Null until the object is managed, and every accessor above checks it first, so assigning it
     * switches all four properties from backing fields to stored values.
     */
    override var io_realm_kotlin_objectReference : RealmObjectReference<DriverDetails>? = null

    @Suppress("UNCHECKED_CAST")
    companion object : RealmObjectCompanion {
        /**
         * Null here, so the companion declares no primary-key property for this class.
         */
        override val io_realm_kotlin_primaryKey : KMutableProperty1<DriverDetails, Any>? = null
        override val io_realm_kotlin_class : KClass<DriverDetails> = DriverDetails::class
        override val io_realm_kotlin_className : String = "DriverDetails"
        /**
         * Maps each stored name to its Kotlin property. The casts widen the owner and value types,
         * which is why the companion suppresses unchecked-cast warnings. The keys must equal the
         * literals used in the accessors and the schema.
         */
        override val io_realm_kotlin_fields :  Map<String, KMutableProperty1<RealmObject, Any>> = mapOf(
            Pair("driverId", DriverDetails::driverId as KMutableProperty1<RealmObject, Any>),
            Pair("mobileNumber", DriverDetails::mobileNumber as KMutableProperty1<RealmObject, Any>),
            Pair("name", DriverDetails::name as KMutableProperty1<RealmObject, Any>),
            Pair("ppUrl", DriverDetails::ppUrl as KMutableProperty1<RealmObject, Any>)
        )
        override val io_realm_kotlin_isEmbedded : Boolean = true

        override fun io_realm_kotlin_schema(): Any {
            // Built with a null primary-key argument and true as the last argument, which agrees
            // with io_realm_kotlin_isEmbedded above.
            val io_realm_kotlin_schema = ClassInfo.create("DriverDetails", null, 4L, true)
            // Each entry declares one string property with no collection type, under the same four
            // names the accessors and io_realm_kotlin_fields use. Adding or renaming a property
            // means changing all three places together.
            val struct = listOf(*arrayOf<PropertyInfo>(PropertyInfo.create("driverId", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false), PropertyInfo.create("mobileNumber", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false), PropertyInfo.create("name", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false), PropertyInfo.create("ppUrl", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false)))
            return SchemaImpl(io_realm_kotlin_schema, struct)
        }

        override fun io_realm_kotlin_newInstance(): Any {
            // Returns an unmanaged instance whose reference is null, so its accessors use backing
            // fields until a reference is assigned.
            return DriverDetails()
        }
    }
}
