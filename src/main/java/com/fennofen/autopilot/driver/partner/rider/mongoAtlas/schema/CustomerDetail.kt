/*
 * Maps a customer's name and phone number, both nullable strings, onto a Realm embedded object.
 * Both properties follow the same pattern. While io_realm_kotlin_objectReference is null, the
 * instance is unmanaged and each property lives in its backing field. Once the reference is set,
 * every read and write goes through it, looked up by the property's string name. Reads turn a
 * NULL-typed stored value into null, and writes refuse to change a primary-key property. The
 * companion lists the class name, the property map, a factory and a two-property schema, all of
 * which must stay in step with these names.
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
 * Embedded Realm object holding a customer's name and phone number.
 */
class CustomerDetail() : EmbeddedRealmObject, RealmObjectInterop {
    var name: String? = null
        get() {
            // Unmanaged instances return the backing field, so a name set before the object is
            // managed is read back exactly as set.
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val realmValue = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("name").x())
            // A NULL-typed realm value means the name is not set
            val value = if (realmValue.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else realmValue
            // Reached only for a non-null stored value; an unset name, for example on a customer
            // added without one, comes back as null.
            return if (value != null) c0_2.a(value).f().j() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            // Setting a value on an unmanaged object only updates the field; no primary-key check
            // and no write through the reference happen yet.
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val propertyKey = objectReference.C("name").x()
            val classMetadata = objectReference.s()
            val primaryKeyProperty = classMetadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            // The primary key of a managed object cannot be changed
            if (primaryKey != null && v_2.c(propertyKey, primaryKey)) {
                val propertyName = classMetadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + propertyName + "'")
            }
            val memScope = l_2()
            // Null is not skipped: both branches make the same s1_2.a.v call with the property
            // key, differing only in how memScope prepares the value.
            if (value == null) {
                s1_2.a.v(objectReference, propertyKey, memScope.i())
            } else {
                s1_2.a.v(objectReference, propertyKey, memScope.d(value))
            }
            memScope.c()
        }
    var phoneNumber: String? = null
        get() {
            // Same lookup as name but keyed by "phoneNumber"; this string must match the schema
            // and the fields map exactly.
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val realmValue = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("phoneNumber").x())
            // A NULL-typed realm value means the phone number is not set
            val value = if (realmValue.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else realmValue
            return if (value != null) c0_2.a(value).f().j() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val propertyKey = objectReference.C("phoneNumber").x()
            val classMetadata = objectReference.s()
            val primaryKeyProperty = classMetadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            // The primary key of a managed object cannot be changed
            if (primaryKey != null && v_2.c(propertyKey, primaryKey)) {
                val propertyName = classMetadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + propertyName + "'")
            }
            val memScope = l_2()
            if (value == null) {
                s1_2.a.v(objectReference, propertyKey, memScope.i())
            } else {
                s1_2.a.v(objectReference, propertyKey, memScope.d(value))
            }
            memScope.c()
        }
    /**
     * Null until the object is bound to a realm; both properties' getters and setters branch on it
     * first.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<CustomerDetail>? = null

    companion object : RealmObjectCompanion {
        override val io_realm_kotlin_class: KClass<CustomerDetail>
            get() = CustomerDetail::class
        override val io_realm_kotlin_className: String
            get() = "CustomerDetail"
        /**
         * Both entries must use the same strings as the accessors and the schema below; adding a
         * property means adding it in all three places.
         */
        @Suppress("UNCHECKED_CAST")
        override val io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>>
            get() = mapOf(
                    Pair("name", CustomerDetail::name),
                    Pair("phoneNumber", CustomerDetail::phoneNumber)
            ) as Map<String, KMutableProperty1<RealmObject, Any?>>
        /**
         * Returns a new unmanaged instance with both fields null.
         */
        override fun io_realm_kotlin_newInstance(): Any {
            return CustomerDetail()
        }
        override fun io_realm_kotlin_schema(): Any {
            // Both properties are declared as strings with no collection, matching the String?
            // accessors; the list order below is name, then phoneNumber.
            val nameProperty = PropertyInfo.create("name", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false)
            val phoneNumberProperty = PropertyInfo.create("phoneNumber", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false)
            return SchemaImpl(
                    ClassInfo.create("CustomerDetail", null, 2L, true), listOf(nameProperty, phoneNumberProperty)
            )
        }
        /**
         * Marked embedded, so io_realm_kotlin_primaryKey below returns null.
         */
        override val io_realm_kotlin_isEmbedded: Boolean
            get() = true
        override val io_realm_kotlin_primaryKey: KMutableProperty1<CustomerDetail, Any?>?
            get() = null
    }
}
