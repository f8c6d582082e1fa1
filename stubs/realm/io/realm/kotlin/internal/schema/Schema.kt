// Stand-in for Realm Kotlin's schema internals: the schema a generated companion returns and the
// description of one property.
package io.realm.kotlin.internal.schema

import io.realm.kotlin.internal.interop.ClassInfo
import io.realm.kotlin.internal.interop.PrimaryKeyValue
import io.realm.kotlin.internal.interop.PropertyInfo

class SchemaImpl(val classInfo: ClassInfo, val properties: List<PropertyInfo>)

class PropertyMetadata(val name: String) {
    val key: PrimaryKeyValue get() = PrimaryKeyValue(name)

    fun x() = key
}
