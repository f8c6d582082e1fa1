// Stand-in for Realm Kotlin's class mediator (package pn as the schema classes name it): finds a
// schema class's generated companion.
package pn

import ln.RealmObjectCompanion
import kotlin.reflect.KClass

typealias d_2 = Mediator

object Mediator {
    /** The class's RealmObjectCompanion, or null for a class without generated accessors. */
    fun a(type: KClass<*>): RealmObjectCompanion? = companionOf(type.java)

    internal fun companionOf(type: Class<*>): RealmObjectCompanion? =
        type.declaredFields.firstOrNull { it.name == "Companion" }?.get(null) as? RealmObjectCompanion
}
