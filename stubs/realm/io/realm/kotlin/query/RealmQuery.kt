// Stand-in for Realm Kotlin's queries (io.realm.kotlin.query): a query over one class, its
// single-object form and its frozen results.
package io.realm.kotlin.query

import io.realm.kotlin.notifications.ResultsChange
import io.realm.kotlin.notifications.SingleQueryChange
import io.realm.kotlin.types.BaseRealmObject
import kotlinx.coroutines.flow.Flow

interface RealmQuery<T : BaseRealmObject> {
    fun find(): RealmResults<T>
    fun first(): RealmSingleQuery<T>
    /** The whole result list now, then again after each write that changes it. */
    fun asFlow(): Flow<ResultsChange<T>>
}

interface RealmSingleQuery<T : BaseRealmObject> {
    /** Pending while nothing matches, then the first match, its updates and its deletion. */
    fun asFlow(): Flow<SingleQueryChange<T>>
}

interface RealmResults<T : BaseRealmObject> : List<T>
