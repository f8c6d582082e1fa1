/*
 * Maps a consumer's rating, a nullable double, onto a Realm embedded object. The accessor checks
 * io_realm_kotlin_objectReference first. While that reference is null, the object is unmanaged and
 * reads and writes use the plain backing field. Once it is set, reads and writes go through the
 * reference, found by the property name "rating". The companion supplies the class name, the
 * name-to-property map, a factory and the schema, all keyed by that same string, so renaming the
 * property means changing each of them.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmObject



import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.i0_2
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
 * Embedded Realm object holding a consumer's rating.
 */
class ConsumerRating() : EmbeddedRealmObject, RealmObjectInterop {
    var rating: Double? = null
        get() {
            // An unmanaged instance, such as one just built with ConsumerRating(), keeps its
            // rating only in the backing field, so the getter returns it untouched.
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val realmValue = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                    objectReference.C("rating").x())
            // A NULL-typed realm value means the rating is not set
            val value = if (realmValue.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else realmValue
            // Only a non-null stored value reaches this conversion, so an unset rating comes back
            // as null rather than a number such as 0.0.
            return if (value != null) c0_2.a(value).f().e() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            // Before the object is managed, the setter only keeps the value locally, with no
            // primary-key check and no write through the reference.
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val propertyKey = objectReference.C("rating").x()
            val classMetadata = objectReference.s()
            val primaryKeyProperty = classMetadata.f()
            // primaryKey stays null when the class metadata reports no primary-key property, and
            // that null skips the check below.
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
                // The branch is picked by the value's runtime type; a Double such as 4.5 matches
                // none of the listed types and goes to the else branch.
                when (val anyValue: Any = value) {
                    is String -> s1_2.a.v(objectReference, propertyKey, memScope.d(anyValue))
                    is ByteArray -> s1_2.a.v(objectReference, propertyKey, memScope.o(anyValue))
                    is Long -> s1_2.a.v(objectReference, propertyKey, memScope.n(anyValue))
                    is Boolean -> s1_2.a.v(objectReference, propertyKey, memScope.h(anyValue))
                    is i0_2 -> s1_2.a.v(objectReference, propertyKey, memScope.f(anyValue))
                    is Float -> s1_2.a.v(objectReference, propertyKey, memScope.b(anyValue))
                    else -> s1_2.a.v(objectReference, propertyKey, memScope.e(value))
                }
            }
            memScope.c()
        }
    /**
     * Null until the object is bound to a realm; the getter and setter above check it first to
     * choose between the backing field and the reference.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<ConsumerRating>? = null

    companion object : RealmObjectCompanion {
        override val io_realm_kotlin_class: KClass<ConsumerRating>
            get() = ConsumerRating::class
        override val io_realm_kotlin_className: String
            get() = "ConsumerRating"
        /**
         * The map key must match the name used in the accessor and in the schema, since the same
         * string "rating" identifies the property in each place.
         */
        @Suppress("UNCHECKED_CAST")
        override val io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>>
            get() = mapOf(
                    Pair("rating", ConsumerRating::rating)
            ) as Map<String, KMutableProperty1<RealmObject, Any?>>
        override fun io_realm_kotlin_newInstance(): Any {
            return ConsumerRating()
        }
        override fun io_realm_kotlin_schema(): Any {
            // Declares rating as a double with no collection; this type has to agree with the
            // Double? accessor and the conversion its getter applies.
            val rating = PropertyInfo.create("rating", "", PropertyType.RLM_PROPERTY_TYPE_DOUBLE, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false)
            return SchemaImpl(
                    ClassInfo.create("ConsumerRating", null, 1L, true), listOf(rating)
            )
        }
        /**
         * Marked embedded, so io_realm_kotlin_primaryKey below returns null to match.
         */
        override val io_realm_kotlin_isEmbedded: Boolean
            get() = true
        override val io_realm_kotlin_primaryKey: KMutableProperty1<ConsumerRating, Any?>?
            get() = null
    }
}
