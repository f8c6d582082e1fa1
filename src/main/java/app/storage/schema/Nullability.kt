/*
 * Contract for anything that reports whether its value may be null.
 */
package app.storage.schema

interface Nullability {
    val isNullable: Boolean

}
