package app.storage.schema

/**
 * Type of a stored property, with its nullability.
 */
sealed interface PropertyType {
    /**
     * Sealed, so a when over property types can list every case.
     */
    val isNullable: Boolean
}
