/*
 * Holds a destination's address text and coordinates as an embedded object stored by the Realm
 * Kotlin SDK, in eleven nullable properties: nine strings and two doubles. Every accessor branches
 * on the shared object reference. While the reference is null, the value lives in the Kotlin
 * backing field. Once it is set, reads go through RealmInterop.realm_get_value and writes go
 * through ObjectStore.setValue, using a key looked up by the property's name. The companion object
 * describes the same eleven names to the SDK as a schema, a name-to-property map, the class name,
 * the embedded flag and a factory, and all these places must agree.
 */
package com.fennofen.autopilot.driver.partner.rider.mongoAtlas.schema

import io.realm.kotlin.types.EmbeddedRealmObject
import io.realm.kotlin.types.TypedRealmObject

import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.CollectionType
import io.realm.kotlin.internal.interop.NativeValueConverter
import io.realm.kotlin.internal.interop.ObjectIdValue
import io.realm.kotlin.internal.interop.PrimaryKeyValue
import io.realm.kotlin.internal.interop.PropertyInfo
import io.realm.kotlin.internal.interop.PropertyType
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmInteropContext
import io.realm.kotlin.internal.interop.RealmValueMapper
import io.realm.kotlin.internal.interop.RealmValueType
import io.realm.kotlin.internal.interop.realm_value_t

import io.realm.kotlin.internal.ObjectStore
import io.realm.kotlin.internal.RealmObjectCompanion
import io.realm.kotlin.internal.RealmObjectInterop
import io.realm.kotlin.internal.RealmObjectReference

import io.realm.kotlin.internal.schema.SchemaImpl

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1

/**
 * Implements EmbeddedRealmObject, and the companion also reports the class as embedded and gives
 * it no primary key. Instances therefore live inside a parent object rather than standing alone.
 */
open class DestinationDetails : EmbeddedRealmObject, RealmObjectInterop {
  /**
   * Shared switch for every accessor in the class. A null value means the instance is unmanaged,
   * so each property reads and writes its own backing field. A non-null value means each access
   * goes to the native object through objectPointer and the class metadata held by this reference.
   * It starts null, so a fresh instance, including one from io_realm_kotlin_newInstance, begins in
   * the unmanaged mode.
   */
  override var `io_realm_kotlin_objectReference`: RealmObjectReference<DestinationDetails>? = null
  /**
   * Nullable string. Its initial null is only the backing field's value, and that field is read
   * only while the object is unmanaged.
   */
  var heading : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged path: returns whatever was last assigned to the field, or null if
                // nothing was. Once the reference is set, this field is no longer read, so a value
                // left in it is not seen.
                field
            } else {
                // Managed path: the key is looked up by the literal "heading" on every read. That
                // literal must match the name in the schema list and the fields map in the
                // companion.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("heading").key).let { realmValue : realm_value_t ->
                    // A stored null comes back as a value of the null type
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        // Turning the null type into Kotlin null here makes the ?.let below skip
                        // the conversion. The converter is therefore only asked for a string when
                        // a value is actually stored.
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // Reads the stored value as a string. For example, a stored "Main Road" is
                    // returned as "Main Road", while a stored null has already produced null one
                    // step earlier.
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged write: only the field changes. No writability check, key lookup or
                // primary-key test is made on this path.
                field = value
            } else {
                // Runs first in the managed path, so if it throws, no key lookup, metadata read or
                // transport allocation takes place.
                obj.checkWritable()
                // Key for this property, used both for the primary-key comparison and as the
                // target of setValue.
                obj.propertyInfoOrThrow("heading").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // The companion declares this class embedded with a null primary
                                // key. This branch is therefore reached only if the class metadata
                                // reports a primary key whose key equals this property's. The
                                // message names the class and that property, for example "Cannot
                                // update primary key property 'DestinationDetails.heading'".
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                // A new RealmValueMapper is created for each managed write and
                                // released by free() after the value has been handed to setValue.
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        // Assigning null stores a null of the native null type,
                                        // which is what the getter's RLM_TYPE_NULL test later
                                        // turns back into Kotlin null.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        // A non-null string is wrapped by stringTransport and
                                        // passed to the store while the mapper is still alive.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Runs after whichever setValue branch was taken, so the
                                    // transport is released only once the store has received the
                                    // value.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable Double property. It is read through dnum instead of string, and its setter uses a
   * type dispatch where the string properties use a plain null/non-null test.
   */
  var lat : Double? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Same read sequence as the string properties, keyed by the literal "lat".
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("lat").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // dnum gives the stored double. For example, a stored 12.97 returns 12.97, and
                    // a stored null never reaches this step.
                    NativeValueConverter(it).value.dnum
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // As with the strings, an unmanaged object keeps the value only in the field and
                // touches no native state.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("lat").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    // Generic value dispatch; only the Double branch applies to this property
                                    when (val any: Any? = value) {
                                        // Trace: lat = null matches this first branch and stores a
                                        // null. lat = 12.97 is a Double, so it fails the String,
                                        // ByteArray, Long, Boolean, ObjectIdValue and Float tests
                                        // and falls to the else branch, which passes it to
                                        // doubleTransport.
                                        null -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                        is String -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(any))
                                        is ByteArray -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.byteArrayTransport(any))
                                        is Long -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.longTransport(any))
                                        is Boolean -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.booleanTransport(any))
                                        is ObjectIdValue -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.objectIdTransport(any))
                                        is Float -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.floatTransport(any))
                                        else -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.doubleTransport(value))
                                    }
                                    // Releases the transport after the dispatch, whichever branch
                                    // was taken.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Second nullable Double. Its accessors repeat those of lat with the key literal "lng", so the
   * two read and write in the same way.
   */
  var lng : Double? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // The key is resolved by name on every read, the same as for every other property
                // in this class.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("lng").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // Returns the double held in the native value through dnum, with null already
                    // handled above.
                    NativeValueConverter(it).value.dnum
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Before the object is managed, assigning lng only sets this field.
                field = value
            } else {
                obj.checkWritable()
                // The writability check above has already passed by the time this key is resolved.
                obj.propertyInfoOrThrow("lng").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    // Generic value dispatch; only the Double branch applies to this property
                                    when (val any: Any? = value) {
                                        // Null is tested first. Because the property's type is
                                        // Double?, the else branch's doubleTransport only ever
                                        // receives a non-null Double here.
                                        null -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                        is String -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(any))
                                        is ByteArray -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.byteArrayTransport(any))
                                        is Long -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.longTransport(any))
                                        is Boolean -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.booleanTransport(any))
                                        is ObjectIdValue -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.objectIdTransport(any))
                                        is Float -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.floatTransport(any))
                                        else -> store.setValue(obj, io_realm_kotlin_propertyKey, transport.doubleTransport(value))
                                    }
                                    // Frees the transport once setValue has returned.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "placeId". Its getter and setter follow the same managed
   * and unmanaged paths as heading.
   */
  var placeId : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads by the literal "placeId", which must stay identical to the schema entry
                // and the fields map key.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("placeId").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // A non-null stored value is converted with .string, the same conversion
                    // heading uses.
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Before the object is managed, an assignment such as placeId = "abc" only sets
                // this field.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("placeId").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // Same primary-key guard as the other setters. It compares keys
                                // from classMetadata, not the companion's null
                                // io_realm_kotlin_primaryKey.
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        // Null is written as a native null, so clearing placeId
                                        // makes later reads return null.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Frees the transport after the write, as in every setter.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "subHeading", with the same accessor paths as heading.
   */
  var subHeading : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // propertyInfoOrThrow runs on every get and set of this property, so each access
                // repeats the name lookup.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("subHeading").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // Only reached for a non-null stored value.
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // The unmanaged assignment bypasses checkWritable entirely.
                field = value
            } else {
                // Must precede setValue, so that the check sees the object before any change is
                // attempted.
                obj.checkWritable()
                obj.propertyInfoOrThrow("subHeading").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        // Storing null here is distinct from storing a string, and
                                        // the getter tells them apart by the value type.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "formattedAddress". It is held whole, with no parsing or
   * splitting into the other address fields.
   */
  var formattedAddress : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads the native value by the "formattedAddress" key. A null type becomes Kotlin
                // null before any conversion.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("formattedAddress").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged instances keep this value only in the backing field.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("formattedAddress").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // Thrown only when the metadata reports a primary key equal to
                                // this property's key.
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        // Hands the string to the store through stringTransport.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "state". It is an ordinary stored value and does not
   * drive any branching in this class.
   */
  var state : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Same lookup by literal name, here "state".
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("state").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // Converts a stored value with .string.
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field = value
            } else {
                // Checked before the key is resolved, as in every setter here.
                obj.checkWritable()
                obj.propertyInfoOrThrow("state").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        // Null stores a native null.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Releases the transport after the write.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "city", with the same accessor pattern as the other
   * strings.
   */
  var city : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads by the "city" key, which must match the schema list and fields map.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("city").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged write: the field only.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("city").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // Same primary-key guard as the other setters.
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        // A non-null city is written through stringTransport.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "houseNo". It is kept as text, so values are stored
   * exactly as given rather than as numbers.
   */
  var houseNo : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads by the "houseNo" key, which must match the schema list and fields map.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("houseNo").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    // The value comes back through .string, exactly as it was stored.
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged write: the field only.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("houseNo").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        // Null stores a native null.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Releases the transport after the write.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "locality", with the same accessor pattern.
   */
  var locality : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads by the "locality" key.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("locality").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged write: the field only.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("locality").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // Same primary-key guard as the other setters.
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Releases the transport after the write.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }
  /**
   * Nullable string stored under the key "landmark". It is the last of the eleven properties and
   * the last entry in both companion lists.
   */
  var landmark : String? = null
    get() { return ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                field
            } else {
                // Reads by the "landmark" key.
                RealmInterop.realm_get_value(RealmInteropContext, obj.objectPointer, obj.propertyInfoOrThrow("landmark").key).let { realmValue : realm_value_t ->
                    when (realmValue.type == RealmValueType.RLM_TYPE_NULL.nativeValue) {
                        true -> null
                        false -> realmValue
                    }
                }?.let {
                    NativeValueConverter(it).value.string
                }
            }
        }
    } }
    set(`value`) { ObjectStore.let { store ->
        `io_realm_kotlin_objectReference`.let { obj ->
            if(obj == null) {
                // Unmanaged write: the field only.
                field = value
            } else {
                obj.checkWritable()
                obj.propertyInfoOrThrow("landmark").key.let { io_realm_kotlin_propertyKey ->
                    obj.classMetadata.let { metadata ->
                        metadata.primaryKeyProperty?.key.let { io_realm_kotlin_primaryKeyValue : PrimaryKeyValue? ->
                            if(io_realm_kotlin_primaryKeyValue != null && io_realm_kotlin_primaryKeyValue == io_realm_kotlin_propertyKey) {
                                // Same primary-key guard as the other setters.
                                throw IllegalArgumentException("Cannot update primary key property '%s.%s'".format(obj.className, metadata[io_realm_kotlin_primaryKeyValue]!!.name))
                            } else {
                                RealmValueMapper().let { transport ->
                                    if (value == null) {
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.nullTransport())
                                    } else {
                                        // A non-null landmark is written through stringTransport.
                                        store.setValue(obj, io_realm_kotlin_propertyKey, transport.stringTransport(value))
                                    }
                                    // Releases the transport after the write.
                                    transport.free()
                                }
                            }
                        }
                    }
                }
            }
        }
    } }

  /**
   * Describes the class to the SDK through fixed values, except the schema, which is rebuilt on
   * each call. The eleven property names appear here twice more, and both lists keep the same
   * order as the accessors above.
   */
  companion object : RealmObjectCompanion {
      /**
       * Combines the class info and the property list into one schema object.
       */
      override fun `io_realm_kotlin_schema`(): Any {
          // The name matches io_realm_kotlin_className. The 11 equals the number of entries in the
          // properties list below, and the final true agrees with io_realm_kotlin_isEmbedded.
          val classInfo: ClassInfo = ClassInfo.create("DestinationDetails", null, 11, true)
          // One entry per property, with no collection type on any. Nine are STRING and two, lat
          // and lng, are DOUBLE, matching the converters the getters use (string or dnum).
          val properties: List<PropertyInfo> = listOf(
              PropertyInfo.create("heading", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("lat", "", PropertyType.RLM_PROPERTY_TYPE_DOUBLE, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("lng", "", PropertyType.RLM_PROPERTY_TYPE_DOUBLE, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("placeId", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("subHeading", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("formattedAddress", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("state", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("city", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("houseNo", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("locality", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false),
              PropertyInfo.create("landmark", "", PropertyType.RLM_PROPERTY_TYPE_STRING, CollectionType.RLM_COLLECTION_TYPE_NONE, "", "", true, false, false)
          )
          // A new SchemaImpl is built on every call from the class info and the list.
          return SchemaImpl(classInfo, properties)
      }
      /**
       * The map is built with DestinationDetails as the receiver and then cast to TypedRealmObject
       * receivers, which the compiler cannot verify, hence the suppression. Its eleven keys must
       * equal the names used by the accessors and the schema.
       */
      @Suppress("UNCHECKED_CAST")
      override val `io_realm_kotlin_fields`: Map<String, KMutableProperty1<TypedRealmObject, Any?>> = mapOf<String, KMutableProperty1<DestinationDetails, *>>(
          "heading" to DestinationDetails::heading, 
          "lat" to DestinationDetails::lat, 
          "lng" to DestinationDetails::lng, 
          "placeId" to DestinationDetails::placeId, 
          "subHeading" to DestinationDetails::subHeading, 
          "formattedAddress" to DestinationDetails::formattedAddress, 
          "state" to DestinationDetails::state, 
          "city" to DestinationDetails::city, 
          "houseNo" to DestinationDetails::houseNo, 
          "locality" to DestinationDetails::locality, 
          "landmark" to DestinationDetails::landmark
      ) as Map<String, KMutableProperty1<TypedRealmObject, Any?>>
      /**
       * Must equal the name passed to ClassInfo.create.
       */
      override val `io_realm_kotlin_className`: String = "DestinationDetails"
      /**
       * KClass of this type, for callers that need the class object instead of the name.
       */
      override val `io_realm_kotlin_class`: KClass<DestinationDetails> = DestinationDetails::class
      /**
       * true, agreeing with EmbeddedRealmObject and with the last argument of ClassInfo.create.
       */
      override val `io_realm_kotlin_isEmbedded`: Boolean = true
      /**
       * null, matching the embedded flag. The setters test for a primary key through classMetadata
       * rather than through this value.
       */
      override val `io_realm_kotlin_primaryKey`: KMutableProperty1<DestinationDetails, Any>? = null
      /**
       * Returns a fresh instance whose reference is null, so all eleven properties start in the
       * unmanaged mode with null fields.
       */
      override fun `io_realm_kotlin_newInstance`(): Any {
          return DestinationDetails()
      }
  }
}
