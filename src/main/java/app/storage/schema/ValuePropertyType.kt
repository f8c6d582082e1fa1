/*
 * Property type for a single value, with primary-key and index flags.
 */
package app.storage.schema

data class ValuePropertyType(
    val storageType: StorageType,
    override val isNullable: Boolean,
    val isPrimaryKey: Boolean,
    val isIndexed: Boolean
) : PropertyType
