// Stand-in for Realm Kotlin's schema internals (package rn as the schema classes name it): the
// schema a generated companion returns and the description of one property.
package rn

import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.PrimaryKeyValue
import io.realm.kotlin.internal.interop.PropertyInfo

typealias e_2 = PropertyMetadata
typealias f_2 = SchemaImpl

class SchemaImpl(val classInfo: ClassInfo, val properties: List<PropertyInfo>)

class PropertyMetadata(val name: String) {
    val key: PrimaryKeyValue get() = PrimaryKeyValue(name)

    fun x() = key
}
