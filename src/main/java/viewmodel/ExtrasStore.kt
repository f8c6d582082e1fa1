package viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

abstract class ExtrasStore {
    /**
     * MutableExtras reads from entries and copies this map when it is constructed.
     */
    val entries: MutableMap<ExtrasKey<*>, Any?> = mutableMapOf()

    abstract fun <T> getExtra(key: ExtrasKey<T>): T?

    // A lifecycle key, so the same key reads the extras ViewModelProvider hands to a factory.
    interface ExtrasKey<T> : CreationExtras.Key<T>

    // Store that never holds any value.
    object EmptyExtras : ExtrasStore() {
        override fun <T> getExtra(key: ExtrasKey<T>): T? = null
    }
}
