// Stand-in for Realm Kotlin's extension functions (io.realm.kotlin.ext).
package io.realm.kotlin.ext

import io.realm.kotlin.TypedRealm
import io.realm.kotlin.internal.UnmanagedRealmList
import io.realm.kotlin.internal.copyOf
import io.realm.kotlin.query.RealmQuery
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.TypedRealmObject

inline fun <reified T : TypedRealmObject> TypedRealm.query(
    query: String = "TRUEPREDICATE",
    vararg args: Any?
): RealmQuery<T> = query(T::class, query, *args)

fun <T> realmListOf(vararg elements: T): RealmList<T> = UnmanagedRealmList(elements.toMutableList())

/** A detached deep copy of a managed object. */
fun <T : TypedRealmObject> T.copyFromRealm(depth: UInt = UInt.MAX_VALUE): T = copyOf(this)
