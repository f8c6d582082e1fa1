// Stand-in for Realm Kotlin's class mediator: finds a schema class's generated companion.
package io.realm.kotlin.internal

import kotlin.reflect.KClass

object Mediator {
    /** The class's RealmObjectCompanion, or null for a class without generated accessors. */
    fun companionOf(type: KClass<*>): RealmObjectCompanion? = companionOf(type.java)

    internal fun companionOf(type: Class<*>): RealmObjectCompanion? =
        type.declaredFields.firstOrNull { it.name == "Companion" }?.get(null) as? RealmObjectCompanion
}
