package app.storage.schema

/**
 * Property List Provider feature
 */
interface PropertyListProvider {
    /**
     * Properties are seen only through nullability; Collection promises no order.
     */
    val properties: Collection<Nullability>
}
