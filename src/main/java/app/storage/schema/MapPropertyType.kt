/*
 * Property type for a map property: its storage type and nullability.
 */
package app.storage.schema

data class MapPropertyType(
    val storageType: StorageType,
    override val isNullable: Boolean,
) : PropertyType
