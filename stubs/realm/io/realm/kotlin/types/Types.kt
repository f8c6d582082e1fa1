// Stand-in for Realm Kotlin's model types (io.realm.kotlin.types): the marker interfaces the
// schema classes implement and the list type their collection properties use.
package io.realm.kotlin.types

interface BaseRealmObject

interface TypedRealmObject : BaseRealmObject

/** A top-level object: it has its own table and may have a primary key. */
interface RealmObject : TypedRealmObject

/** An object stored only inside its parent, copied and deleted with it. */
interface EmbeddedRealmObject : TypedRealmObject

/** A mixed value; only its type is named by the generated accessors. */
interface RealmAny

/** A list property: a plain list while unmanaged, the stored list once its object is managed. */
interface RealmList<E> : MutableList<E>
