// Stand-in for Realm Kotlin's schema description (io.realm.kotlin.schema) of an open realm.
package io.realm.kotlin.schema

class RealmSchema internal constructor(val classes: Collection<RealmClass>)

interface RealmClass {
    val name: String
    val isEmbedded: Boolean
}
