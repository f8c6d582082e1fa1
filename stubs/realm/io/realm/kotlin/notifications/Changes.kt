// Stand-in for Realm Kotlin's change notifications (io.realm.kotlin.notifications).
package io.realm.kotlin.notifications

import io.realm.kotlin.query.RealmResults
import io.realm.kotlin.types.BaseRealmObject

/** What a single-object query's flow gives: the object, or null while there is none. */
interface SingleQueryChange<O : BaseRealmObject> {
    val obj: O?
}

interface ObjectChange<O : BaseRealmObject> : SingleQueryChange<O>

/** The object as first read. */
class InitialObject<O : BaseRealmObject>(override val obj: O) : ObjectChange<O>

/** The object after a write that changed the fields named in changedFields. */
class UpdatedObject<O : BaseRealmObject>(override val obj: O, val changedFields: Array<String>) : ObjectChange<O> {
    fun isFieldChanged(fieldName: String): Boolean = fieldName in changedFields
}

/** The object was deleted. */
class DeletedObject<O : BaseRealmObject> : ObjectChange<O> {
    override val obj: O? get() = null
}

/** Nothing matches the query yet. */
class PendingObject<O : BaseRealmObject> : SingleQueryChange<O> {
    override val obj: O? get() = null
}

/** What a results query's flow gives: the whole list each time. */
interface ResultsChange<T : BaseRealmObject> {
    val list: RealmResults<T>
}

class InitialResults<T : BaseRealmObject>(override val list: RealmResults<T>) : ResultsChange<T>

/**
 * Carries only the list; the real UpdatedResults also gives the indices of insertions, deletions
 * and changes.
 */
class UpdatedResults<T : BaseRealmObject>(override val list: RealmResults<T>) : ResultsChange<T>
