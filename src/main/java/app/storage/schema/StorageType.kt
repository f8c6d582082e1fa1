/*
 * Nine kinds; each ordinal follows declaration order, so reordering the entries renumbers them.
 */
package app.storage.schema

/**
 * How a property's values are stored.
 */
enum class StorageType {
    BOOL,
    INT,
    FLOAT,
    DOUBLE,
    STRING,
    BINARY,
    TIMESTAMP,
    OBJECT_ID,
    OBJECT,
}
