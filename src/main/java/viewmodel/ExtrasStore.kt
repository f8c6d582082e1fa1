package viewmodel

abstract class ExtrasStore {
    /**
     * Subclasses read from entries; MutableExtras copies this map when it is constructed.
     */
    val entries: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    abstract fun <T> getExtra(key: ExtrasKey<T>): T?

    interface ExtrasKey<T>

    // Store that never holds any value.
    object EmptyExtras : ExtrasStore() {
        override fun <T> getExtra(key: ExtrasKey<T>): T? = null
    }
}
