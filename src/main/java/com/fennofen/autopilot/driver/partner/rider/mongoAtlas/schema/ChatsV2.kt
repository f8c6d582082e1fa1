/*
 * Defines a Realm object type for a chat record: a string primary key, three nullable Long
 * timestamps, two nullable Boolean online flags, a nullable stage string, links to a DriverDetails
 * and a UserDetails object, and a list of ChatMessages. Every property accessor works in two
 * modes, chosen by whether io_realm_kotlin_objectReference is null. With no reference, the
 * accessor reads or writes the Kotlin backing field. With a reference, the accessor reads from or
 * writes to the managed object through that reference. The companion object gives the class name,
 * primary key, field map, factory and schema, and the schema entries carry the same ten property
 * names as the accessors.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject


import io.realm.kotlin.UpdatePolicy

import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.q_2
import io.realm.kotlin.internal.interop.realm_value_t
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.v_2
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.y_2
import io.realm.kotlin.internal.interop.z_2

import io.realm.kotlin.internal.ObjectLinks
import io.realm.kotlin.internal.CollectionOperatorType
import io.realm.kotlin.internal.ManagedRealmList
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectCompanion
import ln.s1_2
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference

import io.realm.kotlin.internal.schema.PropertyMetadata
import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

// Unmanaged objects keep their values in the backing fields; managed objects read and write
// through the Realm object reference.
open class ChatsV2() : RealmObject, RealmObjectInterop {
    /**
     * Named as the primary key both in the companion and in ClassInfo. An unmanaged instance
     * starts with an empty string here. A managed setter reaches the primary-key guard below,
     * because this property is the declared key.
     */
    var _id: String = ""
        get() {
            // This Elvis is the switch between the two modes. With no object reference, the getter
            // returns the backing field and makes no native call.
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("_id").x())
            // A stored value that compares equal to RLM_TYPE_NULL becomes Kotlin null before any
            // conversion, so the converters after this line only see non-null values.
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            return (if (nullableValue != null) c0_2.a(nullableValue).f().j() else null) as String
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            // An unmanaged write changes only the backing field. It makes no schema or primary-key
            // checks, so an unmanaged object accepts any value.
            if (objectReference == null) {
                field = value
                return
            }
            // In each managed setter, i() on the reference is called first, before the property
            // key is looked up by name; keep that order when editing these blocks.
            objectReference.i()
            val key = objectReference.C("_id").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            // primaryKey stays null when the class metadata has no primary key property, and then
            // the guard below is skipped.
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            // The primary key of a managed object cannot be changed
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                // The property name in the error comes from the metadata entry for the primary
                // key, not from the string passed to C(). The message joins the reference's o()
                // result and that name with a dot.
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            // Every managed scalar write in this class follows the same three steps: get a scope,
            // pass a value built by the scope to s1_2.a.v together with the key, then call c() on
            // the scope after the write.
            val scope: q_2 = io.realm.kotlin.internal.interop.l_2()
            s1_2.a.v(objectReference, key, scope.d(value))
            scope.c()
        }

    /**
     * Stored as a nullable INT property in the schema. The getter converts a non-null stored value
     * with g().
     */
    var createdAt: Long? = null
        get() {
            // Same two-mode read as _id, but the result type is nullable, so a stored null comes
            // back as Kotlin null.
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("createdAt").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            return if (nullableValue != null) c0_2.a(nullableValue).f().g() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("createdAt").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            // A null value takes its own branch through scope.i(). A later read sees RLM_TYPE_NULL
            // and returns null. Every other value goes through the type checks that follow.
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else if ((value as Any) is String) {
                s1_2.a.v(objectReference, key, scope.d((value as Any) as String))
            } else if ((value as Any) is ByteArray) {
                s1_2.a.v(objectReference, key, scope.o((value as Any) as ByteArray))
            } else {
                s1_2.a.v(objectReference, key, scope.n(value))
            }
            scope.c()
        }

    /**
     * Link to a DriverDetails object, declared nullable in the schema with link target
     * "DriverDetails". Unlike the scalar properties, neither accessor here runs a primary-key
     * check.
     */
    var driverDetails: DriverDetails? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            // In the link accessors, i() is also called before the key lookup, as in the scalar
            // setters.
            objectReference.i()
            val key = objectReference.C("driverDetails").x()
            // The stored value is read once to test for RLM_TYPE_NULL. When it is not null, the
            // value is read again and passed through z_2.a into ObjectLinks.f, which returns the
            // linked object typed as DriverDetails.
            return if (y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(), key).l()
                == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
            ) {
                null
            } else {
                ObjectLinks.f(z_2.a(y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(), key)),
                    DriverDetails::class, objectReference.p(), objectReference.u()) as DriverDetails?
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            // Each assignment uses UpdatePolicy.ALL and a new, empty LinkedHashMap cache. Nothing
            // is carried over from one assignment to the next.
            val updatePolicy = UpdatePolicy.ALL
            val cache = LinkedHashMap<BaseRealmObject, BaseRealmObject>()
            objectReference.i()
            val key = objectReference.C("driverDetails").x()
            if (value != null) {
                // The value's runtime class, value::class, is passed instead of
                // DriverDetails::class. The target built from X0 on the key and ObjectLinks.g goes
                // to s1_2.a.a together with the value, the policy and the cache.
                s1_2.a.a(ObjectLinks.g(y_2.a.X0(objectReference.d(), key), value::class,
                    objectReference.p(), objectReference.u()), value, updatePolicy, cache)
            } else {
                // Clearing the link uses the same scope-based null write as the scalar setters:
                // scope.i(), then the write call, then scope.c().
                val scope = io.realm.kotlin.internal.interop.l_2()
                s1_2.a.v(objectReference, key, scope.i())
                scope.c()
            }
        }

    /**
     * Nullable INT in the schema. The getter and setter follow the same steps as createdAt, with
     * only the property name changed.
     */
    var driverLastRead: Long? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("driverLastRead").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            // A non-null stored value is converted with g(), the same converter used for the other
            // Long properties.
            return if (nullableValue != null) c0_2.a(nullableValue).f().g() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("driverLastRead").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else if ((value as Any) is String) {
                s1_2.a.v(objectReference, key, scope.d((value as Any) as String))
            } else if ((value as Any) is ByteArray) {
                s1_2.a.v(objectReference, key, scope.o((value as Any) as ByteArray))
            } else {
                s1_2.a.v(objectReference, key, scope.n(value))
            }
            scope.c()
        }

    /**
     * Nullable STRING in the schema. The setter has only two cases: null goes through scope.i(),
     * and any string goes through scope.d().
     */
    var driverRecentMsgStage: String? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("driverRecentMsgStage").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            // Converted with j(), the same converter _id uses. Because the result is nullable
            // here, no non-null cast is applied.
            return if (nullableValue != null) c0_2.a(nullableValue).f().j() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("driverRecentMsgStage").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else {
                s1_2.a.v(objectReference, key, scope.d(value))
            }
            scope.c()
        }

    /**
     * Nullable BOOL in the schema. The getter converts a non-null stored value with n().
     */
    var isDriverOnline: Boolean? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("isDriverOnline").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            return if (nullableValue != null) c0_2.a(nullableValue).f().n() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("isDriverOnline").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            // The branches are checked in order: null, String, ByteArray, Long. Any other value,
            // including a Boolean, ends in the last branch and is written through scope.h().
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else if ((value as Any) is String) {
                s1_2.a.v(objectReference, key, scope.d((value as Any) as String))
            } else if ((value as Any) is ByteArray) {
                s1_2.a.v(objectReference, key, scope.o((value as Any) as ByteArray))
            } else if ((value as Any) is Long) {
                s1_2.a.v(objectReference, key, scope.n((value as Any) as Long))
            } else {
                s1_2.a.v(objectReference, key, scope.h(value))
            }
            scope.c()
        }

    /**
     * Nullable BOOL in the schema. The getter and setter follow the same steps as isDriverOnline,
     * with only the property name changed.
     */
    var isUserOnline: Boolean? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("isUserOnline").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            // As for isDriverOnline, a stored null maps to Kotlin null. Any other value goes
            // through n().
            return if (nullableValue != null) c0_2.a(nullableValue).f().n() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("isUserOnline").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else if ((value as Any) is String) {
                s1_2.a.v(objectReference, key, scope.d((value as Any) as String))
            } else if ((value as Any) is ByteArray) {
                s1_2.a.v(objectReference, key, scope.o((value as Any) as ByteArray))
            } else if ((value as Any) is Long) {
                s1_2.a.v(objectReference, key, scope.n((value as Any) as Long))
            } else {
                s1_2.a.v(objectReference, key, scope.h(value))
            }
            scope.c()
        }

    /**
     * List of ChatMessages. In the schema this is an OBJECT list with link target "ChatMessages",
     * not marked nullable. When unmanaged, it returns the backing field, which starts as null.
     */
    var messages: RealmList<ChatMessages>? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val elementClass = ChatMessages::class
            // The operator type is worked out on every access from the companion that Mediator
            // finds for ChatMessages. It is not stored, so a change in the element's embedded flag
            // shows up on the next call.
            val mediator: RealmObjectCompanion? = Mediator.companionOf(elementClass)
            // With no mediator, the element is treated as REALM_ANY only when it is RealmAny and as
            // PRIMITIVE otherwise. With a mediator, the mediator's isEmbedded flag chooses between
            // EMBEDDED_OBJECT and REALM_OBJECT.
            val operatorType = if (mediator == null) {
                if (elementClass == RealmAny::class) CollectionOperatorType.REALM_ANY else CollectionOperatorType.PRIMITIVE
            } else {
                if (!mediator.io_realm_kotlin_isEmbedded) CollectionOperatorType.REALM_OBJECT else CollectionOperatorType.EMBEDDED_OBJECT
            }
            // When managed, the getter builds the list from the reference, the "messages" property
            // and the operator type. It never returns the backing field.
            return s1_2.a.t(objectReference, objectReference.C("messages"), elementClass, operatorType)
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            // The update policy and the new cache are only used for the elements inserted below.
            // Each assignment gets its own empty cache.
            val updatePolicy = UpdatePolicy.ALL
            val cache = LinkedHashMap<BaseRealmObject, BaseRealmObject>()
            val elementClass = ChatMessages::class
            val mediator: RealmObjectCompanion? = Mediator.companionOf(elementClass)
            // The operator type is worked out the same way as in the getter, so reading and
            // writing this property use the same kind of list.
            val operatorType = if (mediator == null) {
                if (elementClass == RealmAny::class) CollectionOperatorType.REALM_ANY else CollectionOperatorType.PRIMITIVE
            } else {
                if (!mediator.io_realm_kotlin_isEmbedded) CollectionOperatorType.REALM_OBJECT else CollectionOperatorType.EMBEDDED_OBJECT
            }
            // The managed list for this property is fetched first, so the check below can compare
            // it with the incoming value.
            val list: ManagedRealmList<ChatMessages> = s1_2.a.t(objectReference, objectReference.C("messages"), elementClass, operatorType)
            // Assigning the same managed list to itself is a no-op
            if (value !is ManagedRealmList<*> || !y_2.a.Y(list.N(), value.N())) {
                // The list is cleared before the insert, so the insert position list.size is 0.
                // For example, if the list held 5 messages and value holds 3, the list ends with
                // exactly those 3, in value's order.
                list.clear()
                list.O().i(list.size, value, updatePolicy, cache)
            }
        }

    /**
     * Link to a UserDetails object, declared nullable with link target "UserDetails". It follows
     * the same steps as driverDetails, including having no primary-key check.
     */
    var userDetails: UserDetails? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            objectReference.i()
            val key = objectReference.C("userDetails").x()
            return if (y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(), key).l()
                == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()
            ) {
                null
            } else {
                // The second read of the same key feeds ObjectLinks.f, and the result is cast to
                // UserDetails?, matching the getter's declared type.
                ObjectLinks.f(z_2.a(y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(), key)),
                    UserDetails::class, objectReference.p(), objectReference.u()) as UserDetails?
            }
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            val updatePolicy = UpdatePolicy.ALL
            val cache = LinkedHashMap<BaseRealmObject, BaseRealmObject>()
            objectReference.i()
            val key = objectReference.C("userDetails").x()
            // Because the runtime class of value is passed, the link target is resolved from the
            // object actually assigned.
            if (value != null) {
                s1_2.a.a(ObjectLinks.g(y_2.a.X0(objectReference.d(), key), value::class,
                    objectReference.p(), objectReference.u()), value, updatePolicy, cache)
            } else {
                val scope = io.realm.kotlin.internal.interop.l_2()
                s1_2.a.v(objectReference, key, scope.i())
                scope.c()
            }
        }

    /**
     * Nullable INT in the schema. The getter and setter follow the same steps as createdAt and
     * driverLastRead.
     */
    var userLastRead: Long? = null
        get() {
            val objectReference = io_realm_kotlin_objectReference ?: return field
            val value: realm_value_t = y_2.a.j0(io.realm.kotlin.internal.interop.k_2.a, objectReference.d(),
                objectReference.C("userLastRead").x())
            val nullableValue: realm_value_t? =
                if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
            // Converted with g(), like the other Long properties. A stored null was already mapped
            // to Kotlin null above.
            return if (nullableValue != null) c0_2.a(nullableValue).f().g() else null
        }
        set(value) {
            val objectReference = io_realm_kotlin_objectReference
            if (objectReference == null) {
                field = value
                return
            }
            objectReference.i()
            val key = objectReference.C("userLastRead").x()
            val metadata = objectReference.s()
            val primaryKeyProperty: PropertyMetadata? = metadata.f()
            val primaryKey = if (primaryKeyProperty != null) v_2.a(primaryKeyProperty.x()) else null
            if (primaryKey != null && v_2.c(key, primaryKey)) {
                val name = metadata.e(primaryKey.g())!!.name
                throw IllegalArgumentException("Cannot update primary key property '"
                        + objectReference.o() + "." + name + "'")
            }
            val scope = io.realm.kotlin.internal.interop.l_2()
            if (value == null) {
                s1_2.a.v(objectReference, key, scope.i())
            } else if ((value as Any) is String) {
                s1_2.a.v(objectReference, key, scope.d((value as Any) as String))
            } else if ((value as Any) is ByteArray) {
                s1_2.a.v(objectReference, key, scope.o((value as Any) as ByteArray))
            } else {
                s1_2.a.v(objectReference, key, scope.n(value))
            }
            scope.c()
        }

    /**
     * The suppression covers the casts below, which widen each typed property reference to
     * KMutableProperty1 with Any? values.
     */
    @Suppress("UNCHECKED_CAST")
    companion object : RealmObjectCompanion {
        /**
         * This name is also the first argument to ClassInfo.create in the schema. Other classes'
         * schemas would use this string to link here, in the same way "ChatMessages" is used
         * below.
         */
        override val io_realm_kotlin_className: String
            get() = "ChatsV2"
        override val io_realm_kotlin_class: KClass<ChatsV2>
            get() = ChatsV2::class
        /**
         * Must name the same property as the primary-key argument of ClassInfo.create, which is
         * "_id". Changing one without the other makes the companion and the schema disagree.
         */
        override val io_realm_kotlin_primaryKey: KMutableProperty1<ChatsV2, Any?>
            get() = ChatsV2::_id as KMutableProperty1<ChatsV2, Any?>

        /**
         * Maps each stored property name to its Kotlin property. All ten names appear here and in
         * the schema list below in the same order, so both must be changed together.
         */
        override val io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>> = mapOf(
            "_id" to ChatsV2::_id as KMutableProperty1<RealmObject, Any?>,
            "createdAt" to ChatsV2::createdAt as KMutableProperty1<RealmObject, Any?>,
            "driverDetails" to ChatsV2::driverDetails as KMutableProperty1<RealmObject, Any?>,
            "driverLastRead" to ChatsV2::driverLastRead as KMutableProperty1<RealmObject, Any?>,
            "isDriverOnline" to ChatsV2::isDriverOnline as KMutableProperty1<RealmObject, Any?>,
            "isUserOnline" to ChatsV2::isUserOnline as KMutableProperty1<RealmObject, Any?>,
            "messages" to ChatsV2::messages as KMutableProperty1<RealmObject, Any?>,
            "userDetails" to ChatsV2::userDetails as KMutableProperty1<RealmObject, Any?>,
            "userLastRead" to ChatsV2::userLastRead as KMutableProperty1<RealmObject, Any?>,
            "driverRecentMsgStage" to ChatsV2::driverRecentMsgStage as KMutableProperty1<RealmObject, Any?>,
        )

        /**
         * Not embedded. Under the operator-type rule in the messages accessors, a list whose
         * elements are ChatsV2 would be treated as REALM_OBJECT, not EMBEDDED_OBJECT.
         */
        override val io_realm_kotlin_isEmbedded: Boolean
            get() = false

        /**
         * Uses the no-argument constructor. A new instance has a null object reference, so it
         * starts in the unmanaged mode where values live in backing fields.
         */
        override fun io_realm_kotlin_newInstance(): Any = ChatsV2()

        override fun io_realm_kotlin_schema(): Any {
            // Only the primary key "_id" is declared both non-nullable and as the key in this
            // schema. For every other non-list property, the first of the three trailing flags
            // matches the nullable Kotlin type. For "messages", that flag is false even though the
            // Kotlin list is declared nullable.
            return SchemaImpl(
                ClassInfo.create(io_realm_kotlin_className, "_id", 10L, false),
                listOf(
                    PropertyInfo.create("_id", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", false, true, false),
                    PropertyInfo.create("createdAt", "", PropertyType.RLM_PROPERTY_TYPE_INT, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                    PropertyInfo.create("driverDetails", "", PropertyType.RLM_PROPERTY_TYPE_OBJECT, CollectionType.RLM_COLLECTION_TYPE_NONE, "DriverDetails", "", true, false, false),
                    PropertyInfo.create("driverLastRead", "", PropertyType.RLM_PROPERTY_TYPE_INT, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                    PropertyInfo.create("isDriverOnline", "", PropertyType.RLM_PROPERTY_TYPE_BOOL, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                    PropertyInfo.create("isUserOnline", "", PropertyType.RLM_PROPERTY_TYPE_BOOL, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                    PropertyInfo.create("messages", "", PropertyType.RLM_PROPERTY_TYPE_OBJECT, CollectionType.RLM_COLLECTION_TYPE_LIST, "ChatMessages", "", false, false, false),
                    PropertyInfo.create("userDetails", "", PropertyType.RLM_PROPERTY_TYPE_OBJECT, CollectionType.RLM_COLLECTION_TYPE_NONE, "UserDetails", "", true, false, false),
                    PropertyInfo.create("userLastRead", "", PropertyType.RLM_PROPERTY_TYPE_INT, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                    PropertyInfo.create("driverRecentMsgStage", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
                ),
            )
        }
    }

    /**
     * Null while the object is unmanaged. Each getter and setter above checks this field first,
     * and that check alone decides whether the accessor uses the backing field or the managed
     * object.
     */
    override var io_realm_kotlin_objectReference: RealmObjectReference<ChatsV2>? = null
}
