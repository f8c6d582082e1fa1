// Stand-in for Realm Kotlin's model types under the names the schema classes use (package do_).
package do_

typealias a_2 = io.realm.kotlin.types.BaseRealmObject
typealias b_2 = io.realm.kotlin.types.EmbeddedRealmObject
typealias d_2 = io.realm.kotlin.types.RealmAny
typealias f_2<E> = io.realm.kotlin.types.RealmList<E>
typealias h_2 = io.realm.kotlin.types.RealmObject
typealias ManagedRealmObject = io.realm.kotlin.types.EmbeddedRealmObject
typealias TypedRealmObject = io.realm.kotlin.types.TypedRealmObject
