/*
 * Property type for a set property: its storage type and nullability.
 */
package app.storage.schema

data class SetPropertyType(
    val storageType: StorageType,
    override val isNullable: Boolean,
) : PropertyType
