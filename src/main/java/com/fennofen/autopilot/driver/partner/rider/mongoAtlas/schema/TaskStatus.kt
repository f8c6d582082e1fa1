/*
 * Defines an embedded Realm object holding two nullable strings, status and taskId, plus the
 * companion metadata Realm uses to create and describe it. Each property accessor first checks
 * io_realm_kotlin_objectReference. While it is null the object is unmanaged and the Kotlin backing
 * field is used; once it is set, reads and writes go through that reference to stored values. The
 * companion marks the class as embedded with no primary key, maps property names to accessors,
 * creates fresh unmanaged instances and returns a schema with one string property per accessor.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.RealmObject


import io.realm.kotlin.internal.interop.c0_2
import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.l_2
import io.realm.kotlin.internal.interop.realm_value_t
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.v_2
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.y_2

import io.realm.kotlin.internal.RealmObjectCompanion
import ln.s1_2
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference

import io.realm.kotlin.internal.schema.PropertyMetadata
import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

open class TaskStatus : EmbeddedRealmObject, RealmObjectInterop {
  /**
   * Null until the object is attached to a Realm, so a plain TaskStatus() starts unmanaged; every
   * accessor below branches on this value.
   */
  override var io_realm_kotlin_objectReference: RealmObjectReference<TaskStatus>? = null

  /**
   * Nullable on both paths: an unmanaged object starts with null, and a managed read yields null
   * when the stored value has the null type.
   */
  var status: String? = null
    get() {
        val objectReference = io_realm_kotlin_objectReference
        // Unmanaged objects keep their value locally
        if (objectReference == null) {
            return field
        }
        // The property is looked up by the literal name "status", which must match the key in
        // io_realm_kotlin_fields and the name in the schema below.
        val value: realm_value_t = y_2.j0(
            io.realm.kotlin.internal.interop.k_2,
            objectReference.d(),
            objectReference.C("status").x()
        )
        // A null realm value is read back as a null string
        val nonNullValue: realm_value_t? =
            if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
        return if (nonNullValue != null) c0_2.a(nonNullValue).f().j() else null
    }
    set(value) {
        val objectReference = io_realm_kotlin_objectReference
        if (objectReference == null) {
            field = value
            return
        }
        objectReference.i()
        val key = objectReference.C("status").x()
        val metadata = objectReference.s()
        val primaryKeyProperty: PropertyMetadata? = metadata.f()
        val primaryKey: v_2? = primaryKeyProperty?.x()
        // The primary key of a managed object must not change
        if (primaryKey != null && key == primaryKey) {
            val name = metadata.e(primaryKey)!!.name
            throw IllegalArgumentException(
                "Cannot update primary key property '" + objectReference.o() + "." + name + "'"
            )
        }
        val scope = l_2()
        // A null argument and a non-null string take different scope calls, so the stored value
        // follows the nullability of the argument.
        if (value == null) {
            s1_2.v(objectReference, key, scope.i())
        } else {
            s1_2.v(objectReference, key, scope.d(value))
        }
        // Reached after the write in either branch, so both branches share this final step.
        scope.c()
    }

  /**
   * Same read and write logic as status, keyed by the literal "taskId"; for example, setting "t1"
   * on an unmanaged object stores it in the field and the next read returns "t1".
   */
  var taskId: String? = null
    get() {
        val objectReference = io_realm_kotlin_objectReference
        // Unmanaged objects keep their value locally
        if (objectReference == null) {
            return field
        }
        val value: realm_value_t = y_2.j0(
            io.realm.kotlin.internal.interop.k_2,
            objectReference.d(),
            objectReference.C("taskId").x()
        )
        // A null realm value is read back as a null string
        val nonNullValue: realm_value_t? =
            if (value.l() == io.realm.kotlin.internal.interop.l0_2.RLM_TYPE_NULL.b()) null else value
        return if (nonNullValue != null) c0_2.a(nonNullValue).f().j() else null
    }
    set(value) {
        val objectReference = io_realm_kotlin_objectReference
        if (objectReference == null) {
            field = value
            return
        }
        objectReference.i()
        val key = objectReference.C("taskId").x()
        val metadata = objectReference.s()
        val primaryKeyProperty: PropertyMetadata? = metadata.f()
        val primaryKey: v_2? = primaryKeyProperty?.x()
        // The primary key of a managed object must not change
        if (primaryKey != null && key == primaryKey) {
            val name = metadata.e(primaryKey)!!.name
            throw IllegalArgumentException(
                "Cannot update primary key property '" + objectReference.o() + "." + name + "'"
            )
        }
        val scope = l_2()
        if (value == null) {
            s1_2.v(objectReference, key, scope.i())
        } else {
            s1_2.v(objectReference, key, scope.d(value))
        }
        scope.c()
    }

  /**
   * Class-level hooks available without an instance; each var has a private setter, so other code
   * can read these values but not replace them.
   */
  companion object : RealmObjectCompanion {
    override var io_realm_kotlin_class: KClass<TaskStatus> = TaskStatus::class
      private set

    /**
     * The unchecked casts let both typed property references share one map, keyed by the same
     * names the accessors and schema use.
     */
    @Suppress("UNCHECKED_CAST")
    override var io_realm_kotlin_fields: Map<String, KMutableProperty1<RealmObject, Any?>> =
        mapOf(
            "status" to TaskStatus::status as KMutableProperty1<RealmObject, Any?>,
            "taskId" to TaskStatus::taskId as KMutableProperty1<RealmObject, Any?>,
        )
      private set

    /**
     * True marks TaskStatus as embedded, so it is stored inside a parent object rather than on its
     * own.
     */
    override var io_realm_kotlin_isEmbedded: Boolean = true
      private set

    override var io_realm_kotlin_className: String = "TaskStatus"
      private set

    /**
     * Returns an object whose reference is null, so its accessors use the backing fields until
     * Realm attaches it.
     */
    override fun io_realm_kotlin_newInstance(): Any = TaskStatus()

    /**
     * Property names here must match the literals used in the accessors; each property is a single
     * string, not a collection.
     */
    override fun io_realm_kotlin_schema(): Any = SchemaImpl(
        ClassInfo.create(
            "TaskStatus",
            null,
            2L,
            true
        ),
        listOf(
            PropertyInfo.create(
                "status",
                "",
                PropertyType.RLM_PROPERTY_TYPE_STRING,
                CollectionType.RLM_COLLECTION_TYPE_NONE,
                "",
                "",
                true,
                false,
                false
            ),
            PropertyInfo.create(
                "taskId",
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
    )

    /**
     * Stays null, consistent with an embedded class having no primary key of its own.
     */
    override var io_realm_kotlin_primaryKey: KMutableProperty1<TaskStatus, Any>? = null
      private set
  }
}
