package app.storage.schema

/**
 * [PropertyType] of a list property.
 */

data class ListPropertyType(
    val storageType: StorageType,
    override val isNullable: Boolean,
    val isComputed: Boolean
) : PropertyType
