/*
 * Contract for schema elements that expose their stored PropertyType.
 */
package app.storage.schema

interface HasPropertyType {
    val type: PropertyType
}
