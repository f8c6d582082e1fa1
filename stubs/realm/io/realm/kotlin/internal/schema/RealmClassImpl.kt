// Stand-in for Realm Kotlin's RealmClassImpl: one class of an open realm's schema, with its
// storage-level class description.
package io.realm.kotlin.internal.schema

import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.schema.RealmClass

class RealmClassImpl(val cinteropClass: ClassInfo) : RealmClass {
    override val name: String get() = cinteropClass.name
    override val isEmbedded: Boolean get() = cinteropClass.isEmbedded
}
